/*
 * Adapts AWT window events into optional callbacks that each receive the event's window as a
 * ComposeWindow. Every override converts the event through one shared cast helper and invokes its
 * matching callback only when one was supplied; otherwise the event is ignored.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.ui.awt.ComposeWindow
import java.awt.event.WindowEvent
import java.awt.event.WindowListener

/**
 * All callbacks default to null, so callers pass by name only the events they handle.
 */
class ToolboxWindowListener(
    private val onWindowOpened: ((ComposeWindow) -> Unit)? = null,
    private val onWindowClosing: ((ComposeWindow) -> Unit)? = null,
    private val onWindowClosed: ((ComposeWindow) -> Unit)? = null,
    private val onWindowIconified: ((ComposeWindow) -> Unit)? = null,
    private val onWindowDeiconified: ((ComposeWindow) -> Unit)? = null,
    private val onWindowActivated: ((ComposeWindow) -> Unit)? = null,
    private val onWindowDeactivated: ((ComposeWindow) -> Unit)? = null
) : WindowListener {
    companion object {
        /**
         * The cast throws ClassCastException for events from any window that is not a
         * ComposeWindow.
         */
        private fun WindowEvent.windowFromEvent(): ComposeWindow = window as ComposeWindow
    }

    override fun windowOpened(e: WindowEvent) {
        onWindowOpened?.invoke(e.windowFromEvent())
    }

    /**
     * In AWT this fires on a close request, before disposal; windowClosed follows only after the
     * window is disposed.
     */
    override fun windowClosing(e: WindowEvent) {
        onWindowClosing?.invoke(e.windowFromEvent())
    }

    override fun windowClosed(e: WindowEvent) {
        onWindowClosed?.invoke(e.windowFromEvent())
    }

    override fun windowIconified(e: WindowEvent) {
        onWindowIconified?.invoke(e.windowFromEvent())
    }

    override fun windowDeiconified(e: WindowEvent) {
        onWindowDeiconified?.invoke(e.windowFromEvent())
    }

    override fun windowActivated(e: WindowEvent) {
        onWindowActivated?.invoke(e.windowFromEvent())
    }

    override fun windowDeactivated(e: WindowEvent) {
        onWindowDeactivated?.invoke(e.windowFromEvent())
    }

}
