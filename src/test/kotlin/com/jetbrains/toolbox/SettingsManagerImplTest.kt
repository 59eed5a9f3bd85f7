/*
 * Checks that SettingsManagerImpl stores an update in its directory. The test subscribes to
 * settingsChange, changes the UI theme and hotkey, and waits up to five seconds for the event. It
 * then reads both values back through a second manager built on the same directory.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.Theme
import java.nio.file.Path
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class SettingsManagerImplTest {
    @Test
    fun `a change of settings fires settingsChange and is there for a new manager on the same directory`(
        @TempDir directory: Path,
    ) = runBlocking {
        val manager = SettingsManagerImpl(directory)
        val changed = CompletableDeferred<Unit>()
        manager.settingsChange.subscribe { changed.complete(Unit) }
        manager.update { it.copy(ui = it.ui.copy(theme = Theme.Dark, hotkey = "ctrl shift T")) }
        withTimeout(5_000) { changed.await() }

        val ui = SettingsManagerImpl(directory).settings.value.ui
        assertEquals(Theme.Dark, ui.theme)
        assertEquals("ctrl shift T", ui.hotkey)
    }
}
