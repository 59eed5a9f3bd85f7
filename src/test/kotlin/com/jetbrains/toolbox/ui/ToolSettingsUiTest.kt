/*
 * Tests the settings page of an installed editor. openSettings installs the editor and navigates
 * straight to its page, and openConfiguration also unfolds the configuration section. Edits are
 * checked in the application manager's state and in the editor's VM options file. Actions that
 * would open folders or the log go to OpenedPaths, which only records each path. Several links
 * have no label and are found by their position through blankLinks, so the order of controls on
 * the page matters to these tests.
 */
package com.jetbrains.toolbox.ui

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.ToolboxWindow
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import navigation.Screen
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

@OptIn(ExperimentalTestApi::class)
class ToolSettingsUiTest {
    /**
     * JUnit 5 creates a new test instance for each test by default, so every test starts with an
     * empty recorder.
     */
    private val opened = OpenedPaths()

    @Test
    fun `the editor's configuration writes its max heap and keeps its name, run at start and data location`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory.resolve("data"))) { window ->
            val home = openConfiguration(window)
            // 750m is the current max heap in its field. The replacement must reach the VM options
            // file as the line -Xmx2048m.
            onNode(hasSetTextAction() and hasText("750m")).performTextReplacement("2048m")
            waitUntil(timeoutMillis = 10_000) { vmOptions(window).let { Files.exists(it) && "-Xmx2048m" in Files.readAllLines(it) } }
            // An unknown unit must bring up the format hint.
            onNode(hasSetTextAction() and hasText("2048m")).performTextReplacement("2048x")
            onNodeWithText("Enter a size such as 2048m, 2g or 512000k.").assertExists()
            // The first text field is the name, which must end up as exactly My Editor.
            onAllNodes(hasSetTextAction())[0].performTextInput("My Editor")
            waitUntil(timeoutMillis = 10_000) { editor(window).name == "My Editor" }
            // The third toggle is run at start.
            onAllNodes(isToggleable())[2].performClick()
            waitUntil(timeoutMillis = 10_000) { editor(window).settings?.runAtStartEnabled == true }

            val data = directory.resolve("editor-data").toString()
            // The data location field first shows the build directory's data folder and is
            // replaced with a folder outside it.
            onNode(hasSetTextAction() and hasText("$home/data")).performScrollTo().performTextReplacement(data)
            // the links without text: back, open folder, VM options, then the data location's save and cancel
            blankLinks()[3].performScrollTo().performClick()
            // The saved location is the path string exactly as typed.
            waitUntil(timeoutMillis = 10_000) { editor(window).settingsModel.intellij?.dataLocation == data }
        }

    @Test
    fun `the editor's configuration opens its folders and VM options and copies its path`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory.resolve("data")), osIntegrationManager = opened) { window ->
            val home = openConfiguration(window)
            // The button with an empty content description copies the build directory path.
            onNode(buttons and hasContentDescription("")).performClick()
            assertEquals(home, Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor))
            // the texts of the default language, the channel id in brackets
            onAllNodes(SemanticsMatcher("shows a message key") { node ->
                node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text.startsWith("tools.") }
            }).assertCountEquals(0)
            // The channel id shows in brackets, beside the name.
            onNodeWithText("(${editor(window).channelId})").assertExists()
            onNodeWithText("Open the tools location").performClick()
            // Blank links 1 and 2 open the build folder and the VM options file, after the tools
            // location opened by the text link above.
            blankLinks()[1].performClick()
            blankLinks()[2].performClick()
            // the VM options file opens once it is written
            waitUntil(timeoutMillis = 5_000) { opened.paths.size == 3 }
            onNodeWithText("Installed plugins").performScrollTo().performClick()
            onNodeWithText("logs").performScrollTo().performClick()
            // The tools location lies two levels above the build directory.
            val tools = Path.of(home).parent.parent
            waitUntil(timeoutMillis = 5_000) { opened.paths.size == 5 }
            // Paths are recorded in call order, so the list checks both which paths were opened
            // and the order of the clicks.
            assertEquals(listOf(tools, Path.of(home), vmOptions(window), Path.of(home, "plugins"), Path.of(home, "logs")).map { it.toString() }, opened.paths)
        }

    @Test
    fun `the About tab's button shows the editor's log`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory.resolve("data")), osIntegrationManager = opened) { window ->
            val home = openSettings(window)
            // The second clickable node that is not a button is the About tab.
            onAllNodes(hasClickAction() and !buttons)[1].performClick()
            blankLinks()[1].performClick()
            // The log button is recorded through locateToolLogFile as the build's logs directory.
            waitUntil(timeoutMillis = 5_000) { opened.paths == listOf("$home/logs") }
            // The log holds one line naming the tool's feed item and a build.
            assertEquals(listOf("${editor(window).feedItem.name} 1.2 started"), Files.readAllLines(Path.of(home, "logs", "editor.log")))
        }

    /** Installs the editor and opens its settings page; returns the editor's build directory. */
    private fun ComposeUiTest.openSettings(window: ToolboxWindow): String {
        runBlocking { window.applicationManager.installApplication("editor", "121.3") }
        val editor = editor(window)
        // Navigation changes UI state, so it runs on the UI thread. waitForIdle then lets the page
        // compose before any lookup.
        runOnUiThread { window.navigator.navigate(Screen.InstalledToolSettings(ApplicationIdAndChannel("editor", editor.channelId))) }
        waitForIdle()
        return editor.fullPath
    }

    /** [openSettings] with its configuration section unfolded (the last click target that is not a button). */
    private fun ComposeUiTest.openConfiguration(window: ToolboxWindow): String =
        openSettings(window).also { onAllNodes(hasClickAction() and !buttons).onLast().performClick() }

    /** The links whose label is blank: no text, description or tag. */
    private fun ComposeUiTest.blankLinks() = onAllNodes(buttons and SemanticsMatcher("has no label") { node ->
        listOf(SemanticsProperties.Text, SemanticsProperties.ContentDescription, SemanticsProperties.TestTag).none { it in node.config }
    })

    /**
     * first() throws when no installed entry has the editor type, so the editor must be installed
     * before this is called.
     */
    private fun editor(window: ToolboxWindow): ApplicationManagerModelLocalEntryModel =
        window.applicationManager.state.value.local.first { it.feedItem.applicationType == "editor" }

    /**
     * The VM options file is in the editor's folder under the tools location and is named after
     * the channel id.
     */
    private fun vmOptions(window: ToolboxWindow): Path =
        ApplicationManagerImpl.toolsLocation(window.settingsManager.settings.value, StandardPaths.appLocalDataPath)
            .resolve("editor").resolve("${editor(window).channelId}.vmoptions")

    /** The desktop integration, but what it would open or show is only recorded. */
    private class OpenedPaths(real: OSIntegrationManager = OSIntegrationManagerImpl()) : OSIntegrationManager by real {
        // A copy-on-write list lets the app add paths from its own threads while the test reads
        // the list.
        val paths = CopyOnWriteArrayList<String>()

        override fun openLocalFileOrFolder(path: String, doCreate: Boolean) {
            paths += path
        }

        override fun openPath(path: String) {
            paths += path
        }

        // add always returns true here, so the call reports success.
        override suspend fun locateToolLogFile(logsDirectory: File): Boolean = paths.add(logsDirectory.path)
    }
}
