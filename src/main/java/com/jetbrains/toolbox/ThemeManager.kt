/*
 * Exposes whether the dark theme is active, receives system theme changes from the platform
 * through nativeThemeCallback, and signals the parts not drawn by Compose to refresh.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.interop.ThemeCallback

/**
 * Decides between the light and the dark theme, from the settings and the system's theme.
 */
interface ThemeManager {
    val isDarkTheme: Boolean

    /** To be called by the platform when the system's theme changes. */
    val nativeThemeCallback: ThemeCallback

    /** Fired when the theme changed and what isn't drawn by Compose must be updated. */
    val onThemeUpdateRequest: Signal<Unit>
}
