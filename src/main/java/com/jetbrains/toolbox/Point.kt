/*
 * Main passes zero when the hotkey shows the window.
 */
package com.jetbrains.toolbox

/**
 * A position on the screen, in pixels.
 */
data class Point(val x: Int, val y: Int) {
    companion object {
        val zero = Point(0, 0)
    }
}
