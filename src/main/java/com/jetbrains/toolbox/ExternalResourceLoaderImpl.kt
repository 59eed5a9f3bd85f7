/*
 * Fetches image bytes for the HTML views from data URIs, local files or the web, and caches
 * results only while at least one session is open; the session counter and the cache write share
 * this object's lock.
 */
package com.jetbrains.toolbox

import java.nio.file.Files
import java.nio.file.Paths
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger

/**
 * Loads the resources (images) of the HTML views: `http(s):`, `file:` and `data:` URIs, and relative ones against
 * [serverUrl]. While a session is open (views may open several, each [startSession] has its [endSession]), what was
 * loaded is kept and loaded once.
 */
class ExternalResourceLoaderImpl(
    private val serverUrl: String,
) : ExternalResourceLoader {
    private val cache = ConcurrentHashMap<String, ByteArray>()

    private var sessions = 0

    @Synchronized
    override fun startSession() {
        sessions++
    }

    @Synchronized
    override fun endSession() {
        // The count never drops below zero; reaching zero, or being called with none open, empties
        // the cache.
        if (sessions > 0) sessions--
        if (sessions == 0) cache.clear()
    }

    /** The bytes of [uri]; null when there are none or they can't be read. */
    override suspend fun load(uri: String): ByteArray? {
        if (uri.isBlank()) return null
        // The cache key is the URI as given, while the read uses the trimmed one; failed loads are
        // never cached, so they are tried again.
        cache[uri]?.let { return it }
        val bytes = try {
            read(uri.trim())
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the caller is not logged and swallowed as a failed load.
            throw e
        } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
            Logger.warn(e) { "Cannot load $uri" }
            null
        } ?: return null
        // Under the lock so a write can't land after the last session cleared the cache.
        synchronized(this) {
            if (sessions > 0) cache[uri] = bytes
        }
        return bytes
    }

    private suspend fun read(uri: String): ByteArray? {
        if (uri.startsWith("data:", ignoreCase = true)) return DataUrl.fromString(uri)?.rawData()
        val address = ServerRequests.resolve(serverUrl, uri)
        return when (address.scheme?.lowercase()) {
            "http", "https" -> ServerRequests.getBytes(address)
            "file" -> withContext(Dispatchers.IO) { Files.readAllBytes(Paths.get(address)) }
            else -> {
                Logger.warn { "Cannot load $uri: unknown scheme" }
                null
            }
        }
    }
}
