/*
 * Talks to a sign-in service through the JDK HTTP client: it builds the sign-in page address,
 * posts form-encoded requests for access tokens and reads the user of a token, all through one
 * send path that turns status codes into exceptions.
 */
package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.sendWithProxyLogin
import java.io.IOException
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.time.Duration
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** The sign-in service refused a code or a token (it answered 401). */
internal class AuthenticationRefusedException(message: String) : IOException(message)

/** The user a token belongs to. */
@Serializable
internal data class UserInfo(val id: String, val name: String = "", val email: String = "")

/**
 * The sign-in service at [serverUrl]: the page the user signs in on ([LOGIN_PATH]), the exchange of a code or a
 * troubleshooting token for an access token ([TOKEN_PATH]) and the user an access token belongs to ([ME_PATH]).
 * With [trustedCertificates], only servers whose certificates chain up to them are trusted.
 */
internal class AccountServer(
    private val serverUrl: String,
    trustedCertificates: List<X509Certificate> = emptyList(),
) {
    /**
     * One client per server object; without trusted certificates it keeps the JDK's default trust,
     * and the 10-second limit covers connecting only.
     */
    private val client: HttpClient = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(10))
        .apply { if (trustedCertificates.isNotEmpty()) sslContext(sslContext(trustedCertificates)) }
        .build()

    /** The page where the user signs in; the service sends the browser back to [redirectUri] with a code, [state]. */
    fun loginUrl(redirectUri: String, state: String): String =
        "${resolve(LOGIN_PATH)}?redirect_uri=${encode(redirectUri)}&state=${encode(state)}"

    /** The access token for the [code] the browser brought back. */
    suspend fun exchangeCode(code: String): String =
        token("grant_type=authorization_code&code=${encode(code)}")

    /** The access token for a troubleshooting [token] the user pasted. */
    suspend fun exchangeTroubleshootingToken(token: String): String =
        token("grant_type=troubleshooting_token&token=${encode(token)}")

    /** The user of the access [token]. */
    suspend fun me(token: String): UserInfo {
        // The token goes in a Bearer header; name and email fall back to "" when the answer lacks
        // them, while a missing id makes decoding fail.
        val request = HttpRequest.newBuilder(resolve(ME_PATH)).timeout(TIMEOUT)
            .header("Authorization", "Bearer $token")
            .GET().build()
        return json.decodeFromString(UserInfo.serializer(), send(request))
    }

    private suspend fun token(form: String): String {
        val request = HttpRequest.newBuilder(resolve(TOKEN_PATH)).timeout(TIMEOUT)
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(form)).build()
        // Only access_token is read; if it is absent, decodeFromString throws a
        // SerializationException, which is not an IOException.
        return json.decodeFromString(TokenResponse.serializer(), send(request)).access_token
    }

    /**
     * The blocking send runs on the IO dispatcher, so callers on Dispatchers.Default don't hold
     * one of its threads while waiting.
     */
    private suspend fun send(request: HttpRequest): String = withContext(Dispatchers.IO) {
        val response = client.sendWithProxyLogin(request, HttpResponse.BodyHandlers.ofString())
        when (response.statusCode()) {
            in 200..299 -> response.body()
            // A distinct type for 401 lets callers tell a refused code or token apart from other
            // failures; e.g. a 500 becomes a plain IOException saying the URI answered 500.
            401 -> throw AuthenticationRefusedException("${request.uri()} refused the sign-in")
            else -> throw IOException("${request.uri()} answered ${response.statusCode()}")
        }
    }

    /**
     * The base always ends in exactly one slash, but the paths start with "/", so any path in
     * serverUrl is dropped: a serverUrl ending in /base resolves LOGIN_PATH to /account/login on
     * the same host.
     */
    private fun resolve(path: String): URI = URI(serverUrl.trimEnd('/') + "/").resolve(path)

    @Suppress("PropertyName")
    @Serializable
    private data class TokenResponse(val access_token: String)

    companion object {
        const val LOGIN_PATH = "/account/login"
        const val TOKEN_PATH = "/account/token"
        const val ME_PATH = "/account/me"
        // Limit on each whole request, on top of the client's connect timeout.
        private val TIMEOUT: Duration = Duration.ofSeconds(30)
        // Unknown fields in answers are skipped instead of failing the decoding.
        private val json = Json { ignoreUnknownKeys = true }

        // Form encoding: a space becomes '+' and '/' becomes %2F.
        private fun encode(value: String): String = URLEncoder.encode(value, Charsets.UTF_8)

        private fun sslContext(certificates: List<X509Certificate>): SSLContext {
            // A fresh, empty key store; load(null, null) must run before entries can be set.
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }
            // Indexed aliases keep every certificate, since entries under one alias would replace
            // each other.
            certificates.forEachIndexed { index, certificate ->
                keyStore.setCertificateEntry("trusted-$index", certificate)
            }
            val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                .apply { init(keyStore) }.trustManagers
            // Trust comes only from the given certificates, replacing the platform defaults; with
            // no key managers, no client certificate is offered.
            return SSLContext.getInstance("TLS").apply { init(null, trustManagers, null) }
        }
    }
}
