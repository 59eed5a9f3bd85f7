/*
 * Checks two desktop integrations that follow settings changes. Autostart watches a
 * SettingsManagerImpl and writes or deletes a toolbox.desktop entry in the given directory as the
 * autostart flag flips. GlobalHotkey is driven with synthetic native key events while the hotkey
 * text changes. The test checks that the new combination fires and the old one no longer does.
 */
package com.jetbrains.toolbox

import androidx.compose.ui.test.ExperimentalTestApi
import com.github.kwhat.jnativehook.NativeInputEvent
import com.github.kwhat.jnativehook.keyboard.NativeKeyEvent
import com.jetbrains.toolbox.ui.returningUser
import com.jetbrains.toolbox.ui.runAppUiTest
import java.awt.event.KeyEvent
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.flow.update
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

@OptIn(ExperimentalTestApi::class)
class DesktopSettingsTest {
    @Test
    fun `the autostart entry starts the program while the setting is on`(@TempDir directory: Path) {
        val settingsManager = SettingsManagerImpl(directory)
        // The Autostart instance is not kept. The test relies only on its reaction to later
        // settings updates.
        Autostart(settingsManager, directory.resolve("autostart"))
        val entry = directory.resolve("autostart").resolve("toolbox.desktop")

        settingsManager.settings.update { it.copy(autostart = true) }
        // The entry's Exec line must hold the current process's command in quotes, followed by a
        // space.
        assertTrue("Exec=\"${ProcessHandle.current().info().command().get()}\" " in Files.readString(entry))
        settingsManager.settings.update { it.copy(autostart = false) }
        assertFalse(Files.exists(entry))
    }

    @Test
    fun `the global hotkey is registered again when its setting changes`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory)) { window ->
            var presses = 0
            val hotkey = GlobalHotkey(window.settingsManager) { presses++ }
            // press builds a NATIVE_KEY_PRESSED event from a modifier mask and a key code, with no
            // char.
            fun press(modifiers: Int, key: Int) =
                hotkey.nativeKeyPressed(NativeKeyEvent(NativeKeyEvent.NATIVE_KEY_PRESSED, modifiers, 0, key, KeyEvent.CHAR_UNDEFINED))
            val ctrlAltT = { press(NativeInputEvent.CTRL_L_MASK or NativeInputEvent.ALT_L_MASK, NativeKeyEvent.VC_T) }

            window.settingsManager.settings.update { it.copy(ui = it.ui.copy(hotkey = "Ctrl+Alt+T")) }
            // The test presses repeatedly until the handler fires, since registration follows the
            // settings update asynchronously. It gives up after 10 s.
            waitUntil(timeoutMillis = 10_000) { ctrlAltT(); presses > 0 }
            window.settingsManager.settings.update { it.copy(ui = it.ui.copy(hotkey = "Ctrl+Shift+Y")) }
            val before = presses
            // The new combination is pressed with the right Ctrl mask and the left Shift mask.
            waitUntil(timeoutMillis = 10_000) { press(NativeInputEvent.CTRL_R_MASK or NativeInputEvent.SHIFT_L_MASK, NativeKeyEvent.VC_Y); presses > before }
            // The old Ctrl+Alt+T must no longer count, so presses stay at before + 1.
            ctrlAltT()
            assertEquals(before + 1, presses)
            window.settingsManager.settings.update { it.copy(ui = it.ui.copy(hotkey = "")) }
        }
}
