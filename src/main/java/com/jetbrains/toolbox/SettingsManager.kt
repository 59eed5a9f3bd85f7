/*
 * Declares the settings holder shared by the UI and the managers. It holds a state flow of
 * SelfSettings, signals for settings changes, for modal progress and for proxy credential
 * requests, and a proxy password kept apart from the settings. The default methods all go through
 * MutableStateFlow.update, which applies the transform atomically against the latest value, so
 * concurrent edits don't overwrite each other. The project edits key the settings by the project's
 * full path.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.SelfSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Holds the application's own settings (kept in the settings file) and the events about them.
 */
interface SettingsManager : CoroutineScope {
    /** The settings; every change is saved. */
    val settings: MutableStateFlow<SelfSettings>

    /** Fired after the settings changed. */
    val settingsChange: Signal<Unit>

    /** Fired with a message while a long action runs that the user has to wait for. */
    val onModalActionProgress: Signal<String>

    /** Fired when the long action of [onModalActionProgress] finished. */
    val onModalActionFinished: Signal<Unit>

    /** Fired with the proxy's host when the proxy asks for credentials. */
    val onProxyCredentialsRequired: Signal<String>

    /** Stores the password of the proxy user of [SelfSettings.proxy] (kept apart from the settings file). */
    fun setProxyPassword(password: String)

    /** The password of the proxy user, as [setProxyPassword] stored it. */
    val proxyPassword: String

    fun update(transform: (SelfSettings) -> SelfSettings) {
        settings.update(transform)
    }

    fun hideProject(entry: ApplicationManagerModelProjectEntry) {
        settings.update { it.markProjectHidden(entry.project.fullPath, true) }
    }

    fun toggleFavorite(entry: ApplicationManagerModelProjectEntry) {
        // Writes the negation of the favorite flag as this entry shows it, so the toggle is
        // relative to the entry's snapshot and not to the latest settings.
        settings.update { it.markProjectFavorite(entry.project.fullPath, !entry.project.favorite) }
    }

    /** Makes the open item with [key] the one that opens the project of [entry]. */
    fun setDefaultOpenItem(entry: ApplicationManagerModelProjectEntry, key: String) {
        // An unknown key changes nothing, because the method returns before it touches the
        // settings.
        val item = entry.openItems.firstOrNull { it.key == key } ?: return
        settings.update {
            it.setProjectDefaultOpenItem(
                entry.project.fullPath,
                ApplicationIdAndChannel(item.applicationType, item.channelId),
            )
        }
    }
}
