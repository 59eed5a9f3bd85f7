/*
 * Performs the server's HTTP GET requests. It resolves paths against a base address, reads a whole
 * body as bytes or as JSON, and streams a body into a file. Every call shares one HttpClient that
 * follows redirects and stops connecting after ten seconds, and each request gets its own
 * sixty-second timeout. Blocking sends run on the IO dispatcher, and any status outside 200..299
 * becomes an IOException.
 */
package com.jetbrains.toolbox

import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json

/**
 * The GET requests of the managers that read the server (feeds, descriptions, downloads).
 */
internal object ServerRequests {
    private val client: HttpClient = HttpClient.newBuilder()
        .followRedirects(HttpClient.Redirect.NORMAL)
        .connectTimeout(Duration.ofSeconds(10))
        .build()

    /**
     * ignoreUnknownKeys lets the server send fields that the target classes don't declare without
     * breaking decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /** [path] (absolute, or relative to [serverUrl]) as an address. */
    fun resolve(serverUrl: String, path: String): URI = URI(serverUrl.trimEnd('/') + "/").resolve(path)

    /** The body of [uri]; fails when it can't be read or answers with an error. */
    suspend fun getBytes(uri: URI): ByteArray = withContext(Dispatchers.IO) {
        val response = client.sendWithProxyLogin(request(uri), HttpResponse.BodyHandlers.ofByteArray())
        if (response.statusCode() !in 200..299) throw IOException("$uri answered ${response.statusCode()}")
        response.body()
    }

    /** The JSON body of [uri] read with [deserializer]. */
    suspend fun <T> get(uri: URI, deserializer: DeserializationStrategy<T>): T =
        json.decodeFromString(deserializer, getBytes(uri).decodeToString())

    /** Downloads [uri] into [target] (whole or not at all) and returns it. */
    suspend fun download(uri: URI, target: Path): Path = withContext(Dispatchers.IO) {
        Files.createDirectories(target.toAbsolutePath().parent)
        // The body is written to a sibling file first, so a failed or interrupted download never
        // leaves a half-written target; for example, app.zip is written as app.zip.part and
        // renamed only at the end.
        val partial = target.resolveSibling("${target.fileName}.part")
        val response = client.sendWithProxyLogin(request(uri), HttpResponse.BodyHandlers.ofFile(partial))
        if (response.statusCode() !in 200..299) {
            Files.deleteIfExists(partial)
            throw IOException("$uri answered ${response.statusCode()}")
        }
        // REPLACE_EXISTING lets a new download overwrite an earlier file of the same name, and
        // move returns the target path, which becomes the result.
        Files.move(partial, target, StandardCopyOption.REPLACE_EXISTING)
    }

    private fun request(uri: URI): HttpRequest =
        HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(60)).GET().build()
}
