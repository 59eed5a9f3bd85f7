/*
 * Action that, only while the Main screen is current, hands the toolbox window's focus listener a
 * window-deactivated event for the Compose window, as if focus had been lost.
 */
package com.jetbrains.toolbox.demo

import compose.navigation.Navigator
import java.awt.event.WindowEvent
import navigation.Screen

internal class ApplicationShortcutsLostFocus(
    private val navigator: Navigator,
    private val toolboxWindow: ToolboxWindow,
    val composeWindow: ToolboxWindow.ComposeApplicationWindow,
) : () -> Unit {
    override fun invoke() {
        if (navigator.current.value == Screen.Main) {
            // With no listener the safe call skips the call, so the event is never built.
            toolboxWindow.focusListener?.windowLostFocus(WindowEvent(composeWindow.window, WindowEvent.WINDOW_DEACTIVATED))
        }
    }
}
