package com.jetbrains.toolbox.demo

import androidx.compose.ui.awt.ComposeWindow
import java.awt.event.WindowEvent
import java.awt.event.WindowFocusListener

/**
 * @param windowMode when true, the listener is in "window mode";
 *     it calls [onWindowShown] when the window gains focus.
 *     Otherwise, it calls [onWindowHidden] when the window loses focus,
 *     as long as [enabled] is set.
 */
class ToolboxWindowFocusListener(
    private val windowMode: Boolean,
    private val onWindowShown: (ComposeWindow) -> Unit,
    private val onWindowHidden: (ComposeWindow) -> Unit
) : WindowFocusListener {
    var enabled = true

    override fun windowGainedFocus(e: WindowEvent) {
        if (windowMode) {
            onWindowShown(e.window as ComposeWindow)
        }
    }

    override fun windowLostFocus(e: WindowEvent) {
        if (!windowMode && enabled) {
            onWindowHidden(e.window as ComposeWindow)
        }
    }
}
