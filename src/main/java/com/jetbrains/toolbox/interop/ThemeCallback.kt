/*
 * A single-method interface, so a Kotlin lambda can serve as the callback.
 */
package com.jetbrains.toolbox.interop

/**
 * Called by the platform when the system switches between a light and a dark theme.
 */
fun interface ThemeCallback {
    fun onThemeChanged(isDark: Boolean)
}
