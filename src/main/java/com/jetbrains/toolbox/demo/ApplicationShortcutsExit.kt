/*
 * Hides the Compose window, then launches a coroutine on the toolbox window that exits gracefully,
 * given its statistics manager.
 */
package com.jetbrains.toolbox.demo

import kotlinx.coroutines.launch

internal class ApplicationShortcutsExit(
    private val composeWindow: ToolboxWindow.ComposeApplicationWindow,
    private val toolboxWindow: ToolboxWindow,
) : () -> Unit {
    override fun invoke() {
        // With no window, hiding is skipped but the exit still runs.
        composeWindow.window?.isVisible = false
        toolboxWindow.launch() {
            composeWindow.exitGracefully(toolboxWindow.statisticsManager)
        }
    }
}
