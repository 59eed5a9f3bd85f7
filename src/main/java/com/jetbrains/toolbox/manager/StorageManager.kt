/*
 * Declares the holder of the UI's Storage as a mutable state flow, with a suspending setter and a
 * per-tool freshness update.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.datamodel.Freshness
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Keeps the state of the UI ([Storage]); every change is saved.
 */
interface StorageManager {
    /**
     * Writers may set value directly or go through updateStorage.
     */
    val storage: MutableStateFlow<Storage>

    suspend fun updateStorage(storage: Storage)

    /** Records how new the tool [applicationType] is to the user; [launched]: whether the user has launched it. */
    fun setToolFreshness(applicationType: String, launched: Boolean, freshness: Freshness)
}

/** [StorageManager.storage]; an extension, as a member would clash with the property's getter on the JVM. */
fun StorageManager.getStorage(): MutableStateFlow<Storage> = storage
