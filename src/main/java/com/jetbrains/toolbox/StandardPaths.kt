/*
 * Computes where the application keeps its data on each platform, from system properties and
 * environment variables. Every value is read again on each access, so a changed system property
 * takes effect at once. The data directory can be moved with a system property. The launcher
 * resolver puts scripts under that directory on Windows and macOS, and in the user's local bin
 * elsewhere.
 */
package com.jetbrains.toolbox

import java.nio.file.Path
import java.nio.file.Paths

/**
 * The standard locations of the application's files.
 */
object StandardPaths {
    /** The system property that points the data directory elsewhere (e.g. for tests). */
    const val DATA_DIR_PROPERTY = "toolbox.data.dir"

    /** The name of the application's directory in the platform's data location. */
    const val APP_DIR_NAME = "toolbox"

    private val userHome: String
        get() = System.getProperty("user.home").orEmpty()

    /** The platform's location for per-user application data. */
    val localDataLocation: String
        get() = when {
            // On Windows, LOCALAPPDATA is used whenever it is set. On systems other than Windows
            // and macOS, an empty XDG_DATA_HOME counts as unset and falls back to .local/share in
            // the home directory.
            OS.isWindows() -> System.getenv("LOCALAPPDATA")
                ?: Paths.get(userHome, "AppData", "Local").toString()
            OS.isMac() -> Paths.get(userHome, "Library", "Application Support").toString()
            else -> System.getenv("XDG_DATA_HOME")?.takeIf { it.isNotEmpty() }
                ?: Paths.get(userHome, ".local", "share").toString()
        }

    /** The application's data directory: [DATA_DIR_PROPERTY] when set, else [APP_DIR_NAME] in [localDataLocation]. */
    val appLocalDataLocation: String
        get() = System.getProperty(DATA_DIR_PROPERTY)?.takeIf { it.isNotEmpty() }
            ?: Paths.get(localDataLocation, APP_DIR_NAME).toString()

    val appLocalDataPath: Path
        get() = Paths.get(appLocalDataLocation)
}

/**
 * Finds the folder where the shell scripts that launch the tools are created.
 */
class OSShellLaunchersPathResolver {
    fun resolveShellLinksTargetFolder(): String? {
        // A missing or empty user.home yields null before any platform is checked.
        val home = System.getProperty("user.home")?.takeIf { it.isNotEmpty() } ?: return null
        return when {
            OS.isWindows() -> Paths.get(StandardPaths.appLocalDataLocation, "scripts").toString()
            OS.isMac() -> Paths.get(StandardPaths.appLocalDataLocation, "scripts").toString()
            else -> Paths.get(home, ".local", "bin").toString()
        }
    }
}
