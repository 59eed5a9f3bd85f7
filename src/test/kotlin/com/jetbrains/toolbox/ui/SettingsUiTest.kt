/*
 * Covers the Settings screen and settings that act elsewhere: the language, the About tab's copy
 * button and third-party list, statistics logging, the renderer choice and updates. Tests either
 * click on the screen or write the settings flow directly with update. They then check the
 * window's managers, the system clipboard or files under the temp directory. Runs given a Screen
 * start on that page. The language test starts the app twice on one directory to show the choice
 * is stored.
 */
package com.jetbrains.toolbox.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertHasClickAction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.test.performScrollTo
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.datamodel.GraphicsApi
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.manager.StatisticsManagerImpl
import compose.views.settings.SettingsTabs
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import navigation.Screen
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.jetbrains.skiko.GraphicsApi as SkikoGraphicsApi

@OptIn(ExperimentalTestApi::class)
class SettingsUiTest {
    @Test
    fun `a language chosen on the Settings screen is still chosen in a new window`(@TempDir directory: Path) {
        runAppUiTest(returningUser(directory), Screen.Settings()) {
            // Clicking the current language's name opens the choices, and picking Deutsch makes it
            // the shown choice.
            onNodeWithText("English").performClick()
            onNodeWithText("Deutsch").performClick()
            onNodeWithText("Deutsch").assertExists()
        }
        runAppUiTest(directory, Screen.Settings()) { window ->
            assertEquals(UILanguage.DE, window.settingsManager.settings.value.ui.language)
            // The stored setting is checked first, before the screen is looked at.
            onNodeWithText("Deutsch").assertExists()
            // a language set elsewhere shows as chosen too
            window.settingsManager.settings.update { it.copy(ui = it.ui.copy(language = UILanguage.FR)) }
            waitForText("Français")
        }
    }

    @Test
    fun `the copy button of the About tab puts the version on the clipboard`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory), Screen.Settings(SettingsTabs.About)) {
            // The pointer is moved onto the version before its copy button is looked up.
            onNodeWithText(Build.version).performMouseInput { moveTo(center) }
            onNodeWithContentDescription("Copy").performClick()
            assertEquals(Build.version, Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor))
        }

    @Test
    fun `clicks reach the event log only while statistics are enabled`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory), Screen.Settings()) { window ->
            val eventLog = directory.resolve(StatisticsManagerImpl.EVENT_LOG_FILE)
            // Statistics are off, so after this click even a forced dump must write no event log
            // file.
            onNodeWithText("About").performClick()
            runBlocking { window.statisticsManager.forcedDumpJBAnalytics() }
            assertFalse(Files.exists(eventLog))

            window.settingsManager.settings.update { it.copy(statistics = it.statistics.copy(enabled = true)) }
            onNodeWithText("Settings").performClick()
            // The forced dump writes the recorded events to the log now. The Settings click after
            // enabling must be there, and the About click from before must not.
            runBlocking { window.statisticsManager.forcedDumpJBAnalytics() }
            val lines = Files.readAllLines(eventLog)
            assertTrue(lines.any { "\"tab\":\"settings\"" in it }, lines.toString())
            assertTrue(lines.none { "\"tab\":\"about\"" in it }, lines.toString())
        }

    @Test
    fun `the third-party screen lists the libraries with their links`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory), Screen.Settings(SettingsTabs.About)) {
            onNodeWithText("Third-party software").performClick()
            waitForText("kotlinx.serialization")
            // The library name is itself the link.
            onNodeWithText("kotlinx.serialization").assertHasClickAction()
        }

    @Test
    fun `a link whose label is blank shows, takes a click and sends the statistics now`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory), Screen.Settings()) { window ->
            window.settingsManager.settings.update {
                // Both flags are set first because the internal section and its statistics link
                // depend on them.
                it.copy(statistics = it.statistics.copy(enabled = true), internal = it.internal.copy(enabled = true))
            }
            // The last clickable node may lie below the visible area, so it is scrolled to before
            // the click.
            onAllNodes(hasClickAction()).onLast().performScrollTo().performClick() // the internal section opens
            // waitForIdle lets the opened section compose before its links are searched.
            waitForIdle()
            // its last link sends the statistics; by its place, as it has no text
            val sendNow = onAllNodes(hasClickAction()).onLast().performScrollTo()
            // A width of at least 16 shows the blank link is laid out with a usable size. The size
            // goes into the failure message.
            assertTrue(sendNow.fetchSemanticsNode().size.width >= 16, sendNow.fetchSemanticsNode().size.toString())
            sendNow.performMouseInput { click(center) }
            val eventLog = directory.resolve(StatisticsManagerImpl.EVENT_LOG_FILE)
            // The file may be written after the click returns, so both its existence and the
            // internal section entry are polled.
            waitUntil(timeoutMillis = 5_000) { Files.exists(eventLog) && "\"section\":\"internal\"" in Files.readString(eventLog) }
        }

    @Test
    fun `the window renders with the graphics API of the settings`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory)) { window ->
            window.settingsManager.settings.update { it.copy(internal = it.internal.copy(graphicsApi = GraphicsApi.SOFTWARE)) }
            // Setting the graphics API to SOFTWARE comes before the window is created, which reads
            // it.
            try {
                // create runs on the Swing event thread, as AWT components require. invokeAndWait
                // blocks until it ends, so the checks below see the built window.
                SwingUtilities.invokeAndWait { window.create() }
                assertEquals("SOFTWARE", System.getProperty("skiko.renderApi"))
                // With SOFTWARE chosen, the skiko.renderApi property is set and the real window
                // renders with the fast software renderer.
                assertEquals(SkikoGraphicsApi.SOFTWARE_FAST, (window.composeApplicationWindow!!.window as ComposeWindow).renderApi)
            } finally {
                // The property is global to the JVM and the window is real, so both are undone
                // even when an assertion fails.
                System.clearProperty("skiko.renderApi")
                window.hideAndDispose()
            }
        }

    @Test
    fun `with automatic install on, the offered update downloads without a click`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory)) { window ->
            window.settingsManager.settings.update { it.copy(update = it.update.copy(installAutomatically = true)) }
            // With only automatic install turned on, the offered update must download; progress is
            // polled through the status flag.
            waitUntil(timeoutMillis = 10_000) { window.updateManager.status.value.updateReady }
            // The download is stored in updates, named after the version, and must not be empty.
            assertTrue(Files.size(directory.resolve("updates").resolve("9.9.0.zip")) > 0)
        }

    @Test
    fun `the quality group lists the feed's levels and the early-access level offers its build`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory), Screen.Settings()) { window ->
            waitForText("Early Access")
            // The level names come from the feed, and Release is offered beside Early Access. The
            // default level offers 9.9.0.
            onNodeWithText("Release").assertExists()
            assertEquals("9.9.0", window.updateManager.status.value.version)
            onNodeWithText("Early Access").performClick()
            // Choosing Early Access must make the manager offer that level's newer build as an
            // available update.
            waitUntil(timeoutMillis = 10_000) { window.updateManager.status.value.version == "9.10.0" }
            assertTrue(window.updateManager.status.value.updateAvailable)
        }
}
