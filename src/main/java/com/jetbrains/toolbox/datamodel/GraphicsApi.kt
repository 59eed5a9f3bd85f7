/*
 * Lists the rendering backends and decides, per operating system, which of them the settings may
 * offer.
 */
package com.jetbrains.toolbox.datamodel

import com.jetbrains.toolbox.OS
import kotlinx.serialization.Serializable

/**
 * The graphics API the window renders with.
 */
@Serializable
enum class GraphicsApi {
    /** The renderer's own choice. */
    DEFAULT,
    SOFTWARE,
    OPENGL,
    DIRECT3D,
    METAL;

    companion object {
        /** The APIs this operating system offers. */
        val AVAILABLE: List<GraphicsApi> = when {
            // Beyond DEFAULT and SOFTWARE, Windows gets OpenGL and Direct3D, macOS gets only
            // Metal, and every other system, such as Linux, gets only OpenGL.
            OS.isWindows() -> listOf(DEFAULT, SOFTWARE, OPENGL, DIRECT3D)
            OS.isMac() -> listOf(DEFAULT, SOFTWARE, METAL)
            else -> listOf(DEFAULT, SOFTWARE, OPENGL)
        }
    }
}
