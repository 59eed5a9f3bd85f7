/*
 * Backs the storage flow with a file-persisted state flow that starts from a default Storage.
 * updateStorage and setToolFreshness both only change the flow's value.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.PersistentStateFlow
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.datamodel.Freshness
import java.nio.file.Path
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * The state of the UI, kept in [STORAGE_FILE] in [dataDirectory].
 */
class StorageManagerImpl(
    dataDirectory: Path = StandardPaths.appLocalDataPath,
) : StorageManager {
    override val storage: MutableStateFlow<Storage> =
        PersistentStateFlow(dataDirectory.resolve(STORAGE_FILE), Storage.serializer()) { Storage() }

    override suspend fun updateStorage(storage: Storage) {
        this.storage.value = storage
    }

    override fun setToolFreshness(applicationType: String, launched: Boolean, freshness: Freshness) {
        // a tool the user has launched is no longer new to them
        val effective = if (launched) Freshness.Explored else freshness
        // update retries on concurrent changes, and map plus replaces any earlier entry for the
        // same tool. Example: setting one tool twice leaves one entry holding the last freshness.
        storage.update { it.copy(toolFreshness = it.toolFreshness + (applicationType to effective)) }
    }

    companion object {
        const val STORAGE_FILE = "storage.json"
    }
}
