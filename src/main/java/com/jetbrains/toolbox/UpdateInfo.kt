/*
 * Holds the value types that describe the application's self-update state for the UI. UpdateInfo
 * is replaced as a whole by copying on each change, UpdateFilter lists the quality levels the feed
 * offers, and CheckingForUpdatesStatus pairs a running flag with the reason the check started.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.QualityLevel
import com.jetbrains.toolbox.datamodel.RemoteFeedItem

/**
 * The state of the application's own updates.
 */
data class UpdateInfo(
    /** The version the application would update to (its own version when there is no update). */
    val version: String = Build.version,
    val nameAndVersion: String = version,
    /** The what's-new notes of the available update, if any. */
    val whats_new: String? = null,
    /** The feed item of the running version. */
    val currentFeedItem: RemoteFeedItem? = null,
    /** The running version. */
    val current: String = Build.version,
    val updateRunning: Boolean = false,
    val updateAvailable: Boolean = false,
    /** The update is downloaded and is applied when the application starts again. */
    val updateReady: Boolean = false,
    val filter: UpdateFilter = UpdateFilter(),
)

/**
 * The quality levels of updates the user may choose from.
 */
data class UpdateFilter(val levels: List<QualityLevel> = emptyList())

/**
 * Whether the application manager is checking for updates, and why.
 */
data class CheckingForUpdatesStatus(
    val running: Boolean = false,
    val reason: ModelUpdateReason = ModelUpdateReason.WINDOW_SHOWN,
)

/**
 * The default status uses WINDOW_SHOWN as its reason, so even an idle status names one.
 */
enum class ModelUpdateReason {
    USER_REQUEST,
    CONFIG_CHANGED,
    WINDOW_SHOWN,
}
