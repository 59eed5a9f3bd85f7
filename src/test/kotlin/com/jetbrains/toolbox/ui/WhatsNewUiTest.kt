/*
 * Checks the what's new screens and the move of the tools location through the running app window.
 * The first test fakes the running version with a system property, so that the header's gift opens
 * the update feed's notes, is recorded as visited and then disappears. The second walks an
 * available tool's tabs and opens the notes of one build. The third registers a progress handler
 * on the settings manager, replaces the location field, and checks that the modal screen was
 * showing while the installed build moved into the new place.
 */
package com.jetbrains.toolbox.ui

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import compose.views.settings.SettingsFields
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import navigation.Screen
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

@OptIn(ExperimentalTestApi::class)
class WhatsNewUiTest {
    @Test
    fun `the gift of the running version shows its notes once`(@TempDir directory: Path) {
        // the stand-in's update feed offers 9.9.0: running that version, the feed's notes are its own
        System.setProperty("toolbox.version", "9.9.0")
        try {
            runAppUiTest(returningUser(directory)) { window ->
                // the gift and the gear are the header's buttons with a blank description; the gift comes first
                val blankButtons = buttons and SemanticsMatcher.expectValue(SemanticsProperties.ContentDescription, listOf(""))
                // Both header buttons must be present before the first one can be taken as the
                // gift.
                waitUntil(timeoutMillis = 10_000) { onAllNodes(blankButtons).fetchSemanticsNodes().size == 2 }
                onAllNodes(blankButtons).onFirst().performClick()
                waitForText("Smaller window.")
                assertTrue(window.navigator.current.value is Screen.WhatsNewInCurrentApp)
                // Opening the notes records the version as visited in storage.
                assertEquals("9.9.0", window.storageManager.storage.value.lastVisitedWhatsNewVersion)

                // The first clickable node on this screen is the back button.
                onAllNodes(hasClickAction()).onFirst().performClick()
                waitUntil(timeoutMillis = 10_000) { window.navigator.current.value == Screen.Main }
                // Once the notes were seen the gift is gone and only the gear is left, so the
                // notes are offered once.
                waitUntil(timeoutMillis = 10_000) { onAllNodes(blankButtons).fetchSemanticsNodes().size == 1 }
            }
        } finally {
            System.clearProperty("toolbox.version")
        }
    }

    @Test
    fun `an available tool's overview switches to its versions and opens what's new in its build`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory)) { window ->
            waitForText("Stand-in Editor")
            onNodeWithText("Stand-in Editor").performClick()
            waitUntil(timeoutMillis = 10_000) { window.navigator.current.value is Screen.AvailableTool }

            // the tab titles are blank: the tabs are the clickables of the scrolling row, overview then versions
            val tabs = hasClickAction() and hasParent(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))
            // Tab 1 is the versions tab, which lists build 111.5.
            onAllNodes(tabs)[1].performClick()
            waitForText("111.5")
            // Tab 0 returns to the overview, where the label 1.2 opens what's new in that build.
            onAllNodes(tabs)[0].performClick()

            onNodeWithText("1.2").performClick()
            waitForText("Projects open in tabs.")
            assertTrue(window.navigator.current.value is Screen.WhatsNewInAvailableTool)
        }

    @Test
    fun `a new tools location waits on the modal screen while the tools move`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory), Screen.Settings(scrollToField = SettingsFields.ShellScripts)) { window ->
            runBlocking { window.applicationManager.installApplication("editor", "121.3") }
            // called after the window's own handler; the move waits for it, so the modal screen stays meanwhile
            val modalShown = CompletableDeferred<Boolean>()
            window.settingsManager.onModalActionProgress {
                // Completes with true only if the modal screen is current within 10 seconds; on
                // timeout withTimeoutOrNull gives null, which completes with false.
                modalShown.complete(withTimeoutOrNull(10_000) { window.navigator.current.first { it is Screen.ModalAction } } != null)
            }
            val location = directory.resolve("moved")

            // The field currently shows the data directory as the location and is replaced with
            // the new path.
            onNodeWithText(directory.toString()).performScrollTo().performTextReplacement(location.toString())
            // the field's save button (its label is blank) comes before its reset button
            onAllNodes(buttons and hasAnySibling(hasText(location.toString())))[0].performScrollTo().performClick()
            // The new location is saved into the settings once the save button is clicked.
            waitUntil(timeoutMillis = 10_000) { window.settingsManager.settings.value.install_location == location.toString() }

            // The handler ran, and the modal screen was showing while the move waited on it.
            assertTrue(runBlocking { modalShown.await() })
            // The installed build now sits under the new location's apps/editor folder.
            assertTrue(Files.isDirectory(location.resolve("apps").resolve("editor").resolve("121.3")))
            // After the move the window returns to the settings screen.
            waitUntil(timeoutMillis = 10_000) { window.navigator.current.value is Screen.Settings }
        }
}
