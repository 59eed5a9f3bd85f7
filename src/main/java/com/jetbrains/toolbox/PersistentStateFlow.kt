/*
 * Wraps a MutableStateFlow so every accepted change is also saved as JSON; the public constructor
 * seeds the flow from the file, and value, compareAndSet, emit and tryEmit all end in write.
 */
package com.jetbrains.toolbox

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import org.tinylog.kotlin.Logger

/**
 * A state flow whose value is kept in a JSON file: read once when created (the [default] when the file is missing or
 * unreadable) and written on every change, before the change returns.
 */
class PersistentStateFlow<T> private constructor(
    private val file: Path,
    private val serializer: KSerializer<T>,
    private val delegate: MutableStateFlow<T>,
) : MutableStateFlow<T> by delegate {
    constructor(file: Path, serializer: KSerializer<T>, default: () -> T) :
        this(file, serializer, MutableStateFlow(read(file, serializer) ?: default()))

    override var value: T
        get() = delegate.value
        set(value) {
            delegate.value = value
            // Written after the in-memory value changes, on the caller's thread; a failed write
            // leaves the new value in memory only.
            write(value)
        }

    override fun compareAndSet(expect: T, update: T): Boolean =
        delegate.compareAndSet(expect, update).also { if (it && expect != update) write(update) }

    override suspend fun emit(value: T) {
        this.value = value
    }

    override fun tryEmit(value: T): Boolean {
        this.value = value
        return true
    }

    @Synchronized
    private fun write(value: T) {
        try {
            Files.createDirectories(file.parent)
            val temporary = file.resolveSibling("${file.fileName}.tmp")
            Files.writeString(temporary, json.encodeToString(serializer, value))
            // Writing a sibling .tmp file and then moving it atomically means a reader sees either
            // the old file or the new one, never a half-written one. The lock keeps two writes off
            // the same temporary file.
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
        } catch (e: Exception) {
            Logger.error(e) { "Cannot save $file" }
        }
    }

    companion object {
        /**
         * Unknown keys are ignored so files with extra fields still load; defaults are written out
         * so the file shows every field.
         */
        val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; prettyPrint = true }

        private fun <T> read(file: Path, serializer: KSerializer<T>): T? =
            try {
                if (Files.exists(file)) json.decodeFromString(serializer, Files.readString(file)) else null
            } catch (e: Exception) {
                Logger.warn(e) { "Cannot read $file, starting from the defaults" }
                null
            }
    }
}
