/*
 * Shows a Swing folder chooser and returns the chosen folder's absolute path as a WString.
 */
package com.jetbrains.toolbox.interop

import com.sun.jna.WString
import com.sun.jna.platform.win32.WinDef
import java.io.File
import javax.swing.JFileChooser

/**
 * Windows specific calls.
 */
object NativeInteropWin32 {
    /**
     * Asks the user for a folder, starting at [initial]; returns the chosen folder, or [initial] when the user cancels.
     * [owner] is the window the dialog belongs to.
     */
    @Suppress("UNUSED_PARAMETER")
    fun selectFolder(owner: WinDef.HWND, initial: WString): WString {
        val chooser = JFileChooser()
        chooser.fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
        chooser.currentDirectory = File(initial.toString())
        // Any outcome other than approval, such as cancelling or closing the dialog, returns
        // initial as it came in, so the caller cannot tell that from choosing the starting folder.
        return if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            WString(chooser.selectedFile.absolutePath)
        } else {
            initial
        }
    }
}
