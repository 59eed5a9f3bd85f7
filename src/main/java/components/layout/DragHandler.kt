/*
 * Moves the window by how far the pointer has travelled since the press. register takes snapshots
 * of the window location and the pointer's screen position, then attaches a motion listener and a
 * release listener. Each drag recomputes the location from those snapshots, and the release
 * removes both listeners. Screen coordinates are used because event coordinates move with the
 * window.
 */
package components.layout

import androidx.compose.ui.awt.ComposeWindow
import java.awt.MouseInfo
import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter

/**
 * Moves [window] with the mouse: [register] is called on a press in the draggable area; from then
 * on until the button is released, the window follows the pointer.
 */
class DragHandler(private val window: ComposeWindow) {
    private var windowStart = Point()
    private var pointerStart = Point()

    private val dragListener = object : MouseMotionAdapter() {
        override fun mouseDragged(event: MouseEvent) = drag()
    }

    private val releaseListener = object : MouseAdapter() {
        override fun mouseReleased(event: MouseEvent) {
            window.removeMouseMotionListener(dragListener)
            window.removeMouseListener(this)
        }
    }

    fun register() {
        windowStart = window.location
        pointerStart = MouseInfo.getPointerInfo()?.location ?: return
        window.addMouseListener(releaseListener)
        window.addMouseMotionListener(dragListener)
    }

    private fun drag() {
        val pointer = MouseInfo.getPointerInfo()?.location ?: return
        // Example: a window at (100, 50) pressed at (300, 60), with the pointer now at (320, 90),
        // moves to (120, 80).
        window.setLocation(windowStart.x + pointer.x - pointerStart.x, windowStart.y + pointer.y - pointerStart.y)
    }
}
