/*
 * Carries out desktop actions with AWT's Desktop where the platform supports the action, falls
 * back to xdg-open, and uses the AWT clipboard. Non-suspend openers launch on an IO scope and
 * return at once; suspend ones run on IO and finish before returning. browse, open and show each
 * try Desktop first and run xdg-open only when withDesktop reports false.
 */
package com.jetbrains.toolbox

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.Launcher
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import java.awt.Desktop
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import java.io.File
import java.net.URI
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger

/**
 * The desktop integration: [Desktop] where the desktop supports the action, else `xdg-open`; the AWT clipboard.
 */
class OSIntegrationManagerImpl : OSIntegrationManager {
    // opening goes off the caller's thread: the desktop may take its time
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override val fileManagerName: String = when {
        OS.isWindows() -> "Explorer"
        OS.isMac() -> "Finder"
        else -> "File Manager"
    }

    /**
     * No popup here, and nothing in this class fires popupChanged.
     */
    override val popup: (@Composable () -> Unit)? = null

    override val popupChanged = Signal<Unit>()

    override fun openUrl(url: String) {
        scope.launch { browse(url) }
    }

    override fun openLink(url: String) {
        // A file URL becomes a File, and any other scheme, like https: or mailto:, goes to the
        // browser. A plain path that exists, like docs/a.txt, is opened, and one that doesn't is
        // passed to the browser as given.
        val file = when {
            url.startsWith("file:") -> File(URI(url))
            URI_SCHEME.containsMatchIn(url) -> null
            else -> File(url).takeIf { it.exists() }
        }
        if (file != null) scope.launch { open(file) } else openUrl(url)
    }

    override fun openPath(path: String) {
        scope.launch { show(File(path)) }
    }

    override fun openLocalFileOrFolder(path: String, doCreate: Boolean) {
        scope.launch {
            val file = File(path)
            // mkdirs creates the missing path and its parents as folders; when that fails, the
            // open is still tried.
            if (doCreate && !file.exists() && !file.mkdirs()) Logger.warn { "Cannot create $file" }
            open(file)
        }
    }

    override suspend fun openLogFile() = withContext(Dispatchers.IO) {
        open(logFile.toFile())
    }

    override suspend fun locateToolLogFile(logsDirectory: File): Boolean = withContext(Dispatchers.IO) {
        // listFiles gives null for a missing or unreadable folder, and having no .log file gives
        // null from maxByOrNull; both answer false.
        val newest = logsDirectory.listFiles { file -> file.isFile && file.name.endsWith(".log") }
            ?.maxByOrNull { it.lastModified() }
            ?: return@withContext false
        show(newest)
        true
    }

    override fun openSystemProxySettings() {
        when {
            OS.isWindows() -> openUrl("ms-settings:network-proxy")
            OS.isMac() -> openUrl("x-apple.systempreferences:com.apple.preference.network?Proxies")
            else -> scope.launch { start("gnome-control-center", "network") }
        }
    }

    override fun setToClipboard(value: String) {
        try {
            Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(value), null)
        } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
            // Failures, such as having no clipboard in a headless environment, are logged and not
            // thrown to the caller.
            Logger.error(e) { "Cannot put the value on the clipboard" }
        }
    }

    /** The Space instance offers its desktop application on its own page. */
    override suspend fun installSpaceApp(instance: SpaceServiceInstance) {
        // Runs browse on the caller's coroutine, so that thread waits until the desktop call
        // returns.
        browse(instance.instanceUrl)
    }

    /** Either [launcher] goes through the desktop, which hands the instance's address to the application for it. */
    override suspend fun openService(instance: ServiceInstance, launcher: Launcher) {
        browse(instance.instanceUrl)
    }

    private fun browse(url: String) {
        if (!withDesktop(Desktop.Action.BROWSE) { it.browse(URI(url)) }) start(XDG_OPEN, url)
    }

    private fun open(file: File) {
        if (!withDesktop(Desktop.Action.OPEN) { it.open(file) }) start(XDG_OPEN, file.path)
    }

    /** Shows [file] in the file manager: selected where the desktop can, else its folder. */
    private fun show(file: File) {
        if (withDesktop(Desktop.Action.BROWSE_FILE_DIR) { it.browseFileDirectory(file) }) return
        // absoluteFile gives a relative name a parent folder; a root without a parent is opened
        // itself.
        open(if (file.isDirectory) file else file.absoluteFile.parentFile ?: file)
    }

    /** Runs [action] on the [Desktop] when it supports [kind]; false when it doesn't or fails. */
    private fun withDesktop(kind: Desktop.Action, action: (Desktop) -> Unit): Boolean =
        try {
            // Desktop support is missing in a headless JVM, for example; any exception from the
            // action is logged and turns into false, so the caller falls back.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(kind)) {
                action(Desktop.getDesktop())
                true
            } else {
                false
            }
        } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
            Logger.warn(e) { "The desktop cannot $kind" }
            false
        }

    private fun start(vararg command: String) {
        try {
            // Output and errors are discarded so the child can't stall on full pipes, and the
            // process is not waited for.
            ProcessBuilder(*command)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start()
        } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
            // A missing program, such as xdg-open on a desktop without it, is logged, not thrown.
            Logger.error(e) { "Cannot run ${command.joinToString(" ")}" }
        }
    }

    companion object {
        private const val XDG_OPEN = "xdg-open"

        /**
         * Matches a scheme at the start: a letter, then letters, digits, plus, dot or hyphen, then
         * a colon.
         */
        private val URI_SCHEME = Regex("^[A-Za-z][A-Za-z0-9+.-]*:")

        /** The folder of the application's log, in the data directory. */
        const val LOG_DIRECTORY = "logs"

        /** The name of the application's tinylog log file. */
        const val LOG_FILE = "toolbox.log"

        /** The application's log file: [LOG_FILE] in [LOG_DIRECTORY] of the data directory; the start logs there. */
        val logFile: Path
            get() = StandardPaths.appLocalDataPath.resolve(LOG_DIRECTORY).resolve(LOG_FILE)
    }
}
