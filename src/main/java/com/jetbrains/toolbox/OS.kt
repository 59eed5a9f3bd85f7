/*
 * Reads the OS name once and answers platform checks by its lower-cased prefix.
 */
package com.jetbrains.toolbox

import java.util.Locale

/**
 * The operating system the application runs on.
 */
object OS {
    private val osName: String = System.getProperty("os.name").orEmpty()
    /**
     * Locale.ROOT keeps the lower-casing the same under any default locale.
     */
    private val lowerName: String = osName.lowercase(Locale.ROOT)

    fun isMac(): Boolean = lowerName.startsWith("mac") || lowerName.startsWith("darwin")

    fun isWindows(): Boolean = lowerName.startsWith("windows")

    fun isLinux(): Boolean = lowerName.startsWith("linux")

    /** A Linux desktop session that runs on Wayland. */
    val isLinuxWayland: Boolean by lazy {
        // Either a non-empty WAYLAND_DISPLAY or an XDG_SESSION_TYPE equal to wayland in any case
        // suffices; unset variables count as no.
        isLinux() && (System.getenv("WAYLAND_DISPLAY")?.isNotEmpty() == true ||
            System.getenv("XDG_SESSION_TYPE").equals("wayland", ignoreCase = true))
    }

    /** The kernel name and version, e.g. for the about and troubleshooting pages. */
    val kernelName: String by lazy {
        "$osName ${System.getProperty("os.version").orEmpty()}".trim()
    }
}
