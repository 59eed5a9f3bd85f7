/*
 * Sets two macOS root-pane client properties from the window mode and does nothing on other
 * systems.
 */
package com.jetbrains.toolbox.platform

import androidx.compose.ui.awt.ComposeWindow
import com.jetbrains.toolbox.OS

/**
 * Platform specific set-up of the main window. On macOS the window shows its title bar only in window mode
 * (otherwise it is a popup below the menu-bar icon); elsewhere the window needs no set-up.
 */
fun setupWindowPlatformSpecific(window: ComposeWindow, windowMode: Boolean) {
    if (OS.isMac()) {
        window.rootPane.putClientProperty("apple.awt.windowTitleVisible", windowMode)
        // The two flags are always opposite: a visible title on a normal bar, or a hidden title
        // over a transparent bar.
        window.rootPane.putClientProperty("apple.awt.transparentTitleBar", !windowMode)
    }
}
