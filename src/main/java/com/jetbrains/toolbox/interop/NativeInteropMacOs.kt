/*
 * On macOS, asks AWT's Desktop to bring the application to the foreground. It does nothing on
 * other systems or when the action is unsupported, and any failure is only logged at debug level.
 */
package com.jetbrains.toolbox.interop

import com.jetbrains.toolbox.OS
import java.awt.Desktop
import org.tinylog.kotlin.Logger

/**
 * macOS specific calls; elsewhere they do nothing.
 */
object NativeInteropMacOs {
    /**
     * Lets the application come to the front (it may run as a menu-bar agent that the system keeps in the background).
     */
    fun allowActivation() {
        if (!OS.isMac()) return
        runCatching {
            val desktop = Desktop.getDesktop()
            if (desktop.isSupported(Desktop.Action.APP_REQUEST_FOREGROUND)) {
                desktop.requestForeground(true)
            }
        }.onFailure { Logger.debug(it) { "Cannot activate the application" } }
    }
}
