/*
 * UI tests of the main screen on the app's real content. They cover the gear menu to Settings and
 * About and back, offering and downloading an app update, installing the tool the news proposes,
 * and the Esc and close behaviour of the AWT window. New-user tests walk the onboarding with
 * startAsNewUser; the others start from returningUser. Nodes are mostly found by their position
 * among buttons or clickable nodes, so the tests depend on screen layout. They confirm what the
 * screen shows by reading the navigator, manager state and files.
 */
package com.jetbrains.toolbox.ui

import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import compose.navigation.NavigateToSettings
import compose.views.settings.SettingsTabs
import java.awt.event.WindowEvent
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlinx.coroutines.flow.update
import navigation.Screen
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

@OptIn(ExperimentalTestApi::class)
class MainUiTest {

    /** The gear of the main screen: the only button whose description is blank and that shows no text. */
    private val gear = buttons and SemanticsMatcher.expectValue(SemanticsProperties.ContentDescription, listOf(""))

    /** Goes through the onboarding and the agreement; the news then proposes the stand-in notebook. */
    private fun ComposeUiTest.startAsNewUser() {
        // Each click advances one onboarding screen, so the order of the three labels matters.
        onNodeWithText("Start").performClick()
        onNodeWithText("Continue").performClick()
        onNodeWithText("Accept").performClick()
        waitForText("Stand-in Notebook 2.1")
    }

    @Test
    fun `the main menu's items open their own screens and back returns to the main screen`(@TempDir directory: Path) =
        runAppUiTest(directory) { window ->
            startAsNewUser()
            onAllNodes(buttons)[1].performClick()
            waitForText("Stand-in Editor")

            onAllNodes(gear).onFirst().performClick()
            // The item is found by NavigateToSettings.toString(), the label as the code renders
            // it.
            onNodeWithText(NavigateToSettings.toString()).performClick()
            waitUntil(timeoutMillis = 10_000) { window.navigator.current.value is Screen.Settings }
            waitForText("Log in")
            assertEquals(SettingsTabs.Settings, (window.navigator.current.value as Screen.Settings).selectedTab)

            // The first clickable node on the Settings screen is taken as its back control.
            onAllNodes(hasClickAction()).onFirst().performClick()
            waitUntil(timeoutMillis = 10_000) { window.navigator.current.value == Screen.Main }

            onAllNodes(gear).onFirst().performClick()
            onNodeWithText("About").performClick()
            waitForText("Third-party software")
            assertEquals(SettingsTabs.About, (window.navigator.current.value as Screen.Settings).selectedTab)

            onAllNodes(hasClickAction()).onFirst().performClick()
            waitUntil(timeoutMillis = 10_000) { window.navigator.current.value == Screen.Main }
            waitForText("Stand-in Editor")
        }

    @Test
    fun `the main screen offers the newer app build, its what's new shows its image and the update downloads`(
        @TempDir directory: Path,
    ) = runAppUiTest(directory) { window ->
        startAsNewUser()
        onAllNodes(buttons)[1].performClick()
        waitForText("9.9.0")

        onAllNodes(gear).onFirst().performClick()
        onNodeWithText("About").performClick()
        waitForText("Third-party software")
        // Clicking the version opens its what's new, whose text and image load separately, so the
        // image is awaited on its own.
        onNodeWithText("9.9.0").performClick()
        waitForText("Smaller window.")
        waitUntil(timeoutMillis = 10_000) {
            onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Image)).fetchSemanticsNodes().isNotEmpty()
        }

        onNodeWithText("Update").performClick()
        // The download runs in the background, so readiness is awaited on updateManager before the
        // file in the data directory is checked.
        waitUntil(timeoutMillis = 10_000) { window.updateManager.status.value.updateReady }
        assertTrue(Files.size(directory.resolve("updates").resolve("9.9.0.zip")) > 0)
    }

    @Test
    fun `the tool that the news proposes installs`(@TempDir directory: Path) =
        runAppUiTest(directory) { window ->
            startAsNewUser()
            // The first button is the news proposal, which leads to the install confirmation.
            onAllNodes(buttons)[0].performClick()
            waitForText("Stand-in Notebook 2.1 (211.7)")
            onNodeWithText("Accept").performClick()
            waitUntil(timeoutMillis = 20_000) {
                // A local notebook entry with no progress means the install has finished.
                window.applicationManager.state.value.local.any { it.feedItem.applicationType == "notebook" && it.progress == null }
            }
            assertTrue(Files.isDirectory(directory.resolve("apps").resolve("notebook").resolve("211.7")))
        }

    @Test
    fun `Esc clears the search text and with none hides the window`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory)) {
            // An AWT window starts hidden, so it is shown first so that Esc can be seen hiding it.
            SwingUtilities.invokeAndWait { testWindow.isVisible = true }
            val search = onNode(hasSetTextAction())
            search.performTextInput("Editor")
            search.performKeyInput { pressKey(Key.Escape) }
            search.assertTextEquals("Search", "")
            assertTrue(testWindow.isVisible)

            search.performKeyInput { pressKey(Key.Escape) }
            assertFalse(testWindow.isVisible)
        }

    @OptIn(InternalComposeUiApi::class)
    @Test
    fun `a window closed with its close button and shown again before it is disposed keeps its handle and Esc`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory)) { window ->
            // outside window mode a hidden window is kept for reuse before it is disposed
            window.settingsManager.settings.update { it.copy(ui = it.ui.copy(windowMode = false)) }
            // The test's navigator is kept so that the wait below sees create put in the window's
            // own content, which brings a new navigator.
            val testNavigator = window.navigator
            try {
                SwingUtilities.invokeAndWait { window.create() }
                waitUntil(timeoutMillis = 10_000) { window.navigator !== testNavigator }
                val appWindow = window.composeApplicationWindow!!
                val frame = appWindow.window as ComposeWindow
                // Dispatching WINDOW_CLOSING acts like the close button; outside window mode the
                // frame is hidden and kept.
                SwingUtilities.invokeAndWait { frame.dispatchEvent(WindowEvent(frame, WindowEvent.WINDOW_CLOSING)) }
                assertFalse(frame.isVisible)
                // the window hears of the focus it lost by closing only later: heard after it shows again, that would hide it
                waitUntil(timeoutMillis = 10_000) { !frame.isFocused }

                window.show()
                // An empty invokeAndWait returns only after the events queued before it, including
                // the show, have run.
                SwingUtilities.invokeAndWait { }
                assertTrue(frame.isVisible)
                // The shown frame must still be the same native window, with the handle the app
                // window kept.
                assertEquals(frame.windowHandle, appWindow.handle)
                SwingUtilities.invokeAndWait { appWindow.onKeyEvent(KeyEvent(Key.Escape, KeyEventType.KeyDown)) }
                assertFalse(frame.isVisible)
            } finally {
                // Runs even when an assertion fails, so the real window does not outlive the test.
                window.hideAndDispose()
            }
        }
}
