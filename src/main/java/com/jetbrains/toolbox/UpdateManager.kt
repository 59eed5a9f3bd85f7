/*
 * Declares the self-update contract: status publishes the update state, popup optionally supplies
 * a composable for the bottom of the window, popupChanged announces a new popup, and update acts
 * on an offered update.
 */
package com.jetbrains.toolbox

import androidx.compose.runtime.Composable
import kotlinx.coroutines.flow.StateFlow

/**
 * Updates the application itself.
 */
interface UpdateManager {
    val status: StateFlow<UpdateInfo>

    /** What the manager shows at the bottom of the window, if anything. */
    val popup: (@Composable () -> Unit)?

    /** Fired when [popup] changed. */
    val popupChanged: Signal<Unit>

    /** Downloads and applies the available update; with [restart], restarts the application afterwards. */
    suspend fun update(restart: Boolean)
}
