/*
 * Declares the desktop actions the window and managers call: opening links, files, folders and
 * services, finding log files, the clipboard and proxy settings, plus an optional popup with a
 * signal for its changes.
 */
package com.jetbrains.toolbox

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.Launcher
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import java.io.File

/**
 * The desktop integration: opening URLs, files and folders, the clipboard, the system's proxy settings.
 */
interface OSIntegrationManager {
    /** The name of the system's file manager (e.g. to say "Show in ..."). */
    val fileManagerName: String

    /** What the manager shows at the bottom of the window, if anything. */
    val popup: (@Composable () -> Unit)?

    /** Fired when [popup] changed. */
    val popupChanged: Signal<Unit>

    /** Opens [url] in the browser. */
    fun openUrl(url: String)

    /** Opens a link, which may also be a local file. */
    fun openLink(url: String)

    /** Shows [path] in the file manager. */
    fun openPath(path: String)

    /** Opens the file or folder at [path]; with [doCreate], creates it first when it is missing. */
    fun openLocalFileOrFolder(path: String, doCreate: Boolean)

    /** Shows the application's log file. */
    suspend fun openLogFile()

    /** Shows the newest log file in [logsDirectory]; false when there is none. */
    suspend fun locateToolLogFile(logsDirectory: File): Boolean

    /**
     * Opens the desktop's own proxy settings, the ones the system proxy type reads.
     */
    fun openSystemProxySettings()

    /**
     * Puts the value on the system clipboard as plain text.
     */
    fun setToClipboard(value: String)

    suspend fun installSpaceApp(instance: SpaceServiceInstance)

    suspend fun openService(instance: ServiceInstance, launcher: Launcher)
}
