/*
 * Runs one browser sign-in round trip: LoopbackLogin opens a local HTTP listener, builds the
 * sign-in address from its callback address and a random state, and completes a deferred with the
 * code or an error. BrowserLogin owns at most one LoopbackLogin and the coroutine that awaits its
 * code, exchanges it for a token and hands it on, publishing the address as state while that runs.
 * Stopping or finishing closes the listener and clears the state.
 */
package com.jetbrains.toolbox.accounts

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

/**
 * A sign-in in the browser: listens on a loopback port for the sign-in service to send the browser back with a code.
 * [loginUrl] is the page the user signs in on, built by [loginAddress] from the callback address and a random state;
 * [awaitCode] waits for the code. [close] stops listening.
 */
internal class LoopbackLogin(loginAddress: (redirectUri: String, state: String) -> String) : AutoCloseable {
    /**
     * 24 random bytes give exactly 32 URL-safe Base64 characters, with no padding since 24 is a
     * multiple of 3.
     */
    private val state = ByteArray(STATE_BYTES).also { random.nextBytes(it) }
        .let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }

    /**
     * Completed once, by the first matching callback; later completions have no effect.
     */
    private val code = CompletableDeferred<String>()

    /**
     * Port 0 lets the system pick a free port, and only the loopback address is bound; the server
     * starts here, so state and code must be initialized above it.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName(LOOPBACK_HOST), 0), 0).apply {
        createContext(CALLBACK_PATH) { exchange -> callback(exchange) }
        start()
    }

    val redirectUri: String = "http://$LOOPBACK_HOST:${server.address.port}$CALLBACK_PATH"

    val loginUrl: String = loginAddress(redirectUri, state)

    /** The code the browser brought back; fails when the sign-in service reported an error. */
    suspend fun awaitCode(): String = code.await()

    /**
     * Makes close idempotent across threads.
     */
    private val closed = AtomicBoolean(false)

    override fun close() {
        if (!closed.compareAndSet(false, true)) return
        // A waiting awaitCode then throws CancellationException; a code already received is kept.
        code.cancel()
        server.stop(0)
    }

    private fun callback(exchange: HttpExchange) {
        val query = parseQuery(exchange.requestURI.rawQuery)
        val received = query["code"]
        when {
            // Checked first: a request with another state gets 400 and leaves the sign-in waiting.
            query["state"] != state -> exchange.reply(400, "The sign-in is not the one the application started.")
            received != null -> {
                exchange.reply(200, "You are signed in. You can close this page and return to the application.")
                // A second matching code still gets 200 but doesn't replace the first.
                code.complete(received)
            }
            else -> {
                // Prefers the service's description, then its error code, then a fixed text.
                val error = query["error_description"] ?: query["error"] ?: "no code"
                exchange.reply(400, "The sign-in failed: $error")
                // awaitCode then throws this IOException, which BrowserLogin passes to onFailure.
                code.completeExceptionally(IOException("The sign-in failed: $error"))
            }
        }
    }

    private fun HttpExchange.reply(status: Int, message: String) {
        // Escaped because the error text comes from the query string.
        val body = "<!DOCTYPE html><html><body><p>${message.escapeHtml()}</p></body></html>".toByteArray()
        responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        sendResponseHeaders(status, body.size.toLong())
        // Closing the body finishes the exchange.
        responseBody.use { it.write(body) }
    }

    /**
     * '&' is replaced first, so the entities added next aren't escaped again.
     */
    private fun String.escapeHtml(): String =
        replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    companion object {
        const val LOOPBACK_HOST = "127.0.0.1"
        const val CALLBACK_PATH = "/callback"
        private const val STATE_BYTES = 24
        private val random = SecureRandom()

        private fun parseQuery(raw: String?): Map<String, String> =
            raw.orEmpty().split('&').filter { '=' in it }.associate {
                // Parts without '=' were dropped, limit 2 keeps further '=' in the value, and a
                // repeated key keeps its last value; e.g. "code=a%3Db&x" gives code = "a=b".
                val (key, value) = it.split('=', limit = 2)
                URLDecoder.decode(key, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
            }
    }
}

/**
 * The sign-in in the browser in progress of a provider, if any, shown as [state]; the coroutines that finish the
 * sign-ins run in [scope].
 */
internal class BrowserLogin(private val scope: CoroutineScope) {
    private val mutableState = MutableStateFlow<AuthState?>(null)
    val state: StateFlow<AuthState?> = mutableState

    /**
     * The listener and coroutine of the sign-in in progress, or null; read and changed only inside
     * the synchronized methods.
     */
    private var current: Pair<LoopbackLogin, Job>? = null

    /**
     * Starts a sign-in at [server], stopping the one in progress: [onToken] receives the access token for the code the
     * browser brings back, [onFailure] the reason the sign-in failed. Returns the page the user signs in on and the
     * coroutine that finishes the sign-in.
     */
    @Synchronized
    fun start(
        server: AccountServer,
        onToken: suspend (String) -> Unit,
        onFailure: suspend (IOException) -> Unit,
    ): Pair<String, Job> {
        // One sign-in at a time: the previous coroutine is canceled and its listener closed.
        stop()
        val loopback = LoopbackLogin(server::loginUrl)
        // Lazy, so current and state are set before the coroutine can run; otherwise a fast
        // callback could reach finished first, which would then not clear them.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                val token = server.exchangeCode(loopback.awaitCode())
                // Called before onToken, so the listener closes and the state clears even while
                // onToken is still working.
                finished(loopback)
                // An IOException from onToken reaches the catch below as well, where finished does
                // nothing more.
                onToken(token)
            } catch (e: CancellationException) {
                throw e
            } catch (e: IOException) {
                Logger.warn(e) { "The sign-in failed" }
                finished(loopback)
                onFailure(e)
            }
        }
        current = loopback to job
        mutableState.value = AuthState(loopback.loginUrl)
        job.start()
        return loopback.loginUrl to job
    }

    /** Stops the sign-in in progress, if any. */
    @Synchronized
    fun stop() {
        val (loopback, job) = current ?: return
        current = null
        job.cancel()
        loopback.close()
        mutableState.value = null
    }

    @Synchronized
    private fun finished(loopback: LoopbackLogin) {
        loopback.close()
        // Identity check: a sign-in started later keeps its state.
        if (current?.first === loopback) {
            current = null
            mutableState.value = null
        }
    }
}
