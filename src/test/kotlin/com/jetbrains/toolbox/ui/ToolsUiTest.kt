/*
 * Drives the whole app window through the Compose UI test API to check the tool lifecycle end to
 * end: installing from the feed, updating, rolling back, uninstalling, cleaning up disk usage,
 * reordering rows, keyboard shortcuts, link icons, tool links and folding groups. Each test
 * prepares a temporary data directory, sometimes seeds builds through the application manager or
 * on disk, then clicks through the UI. Each check waits on the application manager's state, the
 * navigator's current screen or the file system rather than on fixed delays. The private helpers
 * find the editor's row buttons and popup menu items by position, and read the model and the tools
 * directory back. The menu indices used with openMenu follow the order given in the comment above
 * its first use, so a change to that menu shifts every index.
 */
package com.jetbrains.toolbox.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.FeedjetManagerImpl
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.ToolboxWindow
import com.jetbrains.toolbox.humanFileSize
import com.jetbrains.toolbox.manager.InformationalOnboardingSteps
import compose.components.DialogTestTags
import compose.views.settings.SettingsFields
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import navigation.Screen
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

@OptIn(ExperimentalTestApi::class)
class ToolsUiTest {

    /**
     * Clickable nodes inside a popup that the buttons matcher does not match, so that the menu
     * entries count apart from any buttons the popup shows; openMenu indexes into this list.
     */
    private val menuItems = hasClickAction() and !buttons and hasAnyAncestor(isPopup())

    @Test
    fun `a tool of the feed installs with progress and starts through its launcher`(@TempDir directory: Path) =
        runAppUiTest(directory) { window ->
            startAsNewUser(window)
            // the tools of the feed, one row under the other
            val editorRow = onNodeWithText(EDITOR).fetchSemanticsNode().boundsInRoot
            // A bottom edge at or above the next row's top edge proves that the editor's row lies
            // above the notebook's.
            assertTrue(editorRow.bottom <= onNodeWithText("Stand-in Notebook").fetchSemanticsNode().boundsInRoot.top)
            // Every emitted state is kept, not just the last, because the wait below only sees the
            // final state, after the progress is already cleared.
            val states = ArrayList<ModelJson>()
            // With the Unconfined dispatcher the collector starts at once in the launching thread,
            // so it is subscribed before the install button is clicked.
            val recording = CoroutineScope(Dispatchers.Unconfined)
            // The lock guards the list because emissions may arrive on other threads while the
            // assertion below reads it.
            recording.launch { window.applicationManager.state.collect { synchronized(states) { states += it } } }
            // Before any install the first of the row's buttons is its install button.
            toolButtons().onFirst().performClick()
            // The install counts as done only when the progress is gone and the build's directory
            // exists; either one alone could be seen mid-install.
            waitUntil(timeoutMillis = 20_000) { editor(window)?.progress == null && Files.isDirectory(toolDirectory(window).resolve("121.3")) }
            // Collection stops before the check so that the list no longer changes while it is
            // read.
            recording.cancel()
            // At least one recorded state carried a progress value, which proves progress was
            // reported during the install.
            assertTrue(synchronized(states) { states.any { state -> state.local.any { it.progress != null } } })

            // Clicking the row starts the build; its launcher appends a line to launches.log,
            // which launches() reads back.
            onNodeWithText(EDITOR).performClick()
            waitUntil(timeoutMillis = 10_000) { launches(window) == listOf("editor 121.3") }
        }

    @Test
    fun `an older build from the other versions updates, shows its settings and what's new, and rolls back`(@TempDir directory: Path) =
        runAppUiTest(directory) { window ->
            startAsNewUser(window, Screen.ToolVersions("editor", EDITOR))
            // On the versions screen the label 1.0 belongs to build 101.1, as the wait below
            // shows.
            waitForText("1.0")
            onNodeWithText("1.0").performClick()
            waitUntil(timeoutMillis = 20_000) { editor(window)?.let { it.feedItem.build == "101.1" && it.progress == null } == true }
            goBack(window)
            // With 101.1 installed and 121.3 in the feed, the first of the row's buttons is now
            // the update button.
            toolButtons().onFirst().performClick()
            waitUntil(timeoutMillis = 20_000) { editor(window)?.let { it.feedItem.build == "121.3" && it.progress == null } == true }
            // the menu of an installed tool: start, folder, rollback, downgrade, settings, what's new, versions, uninstall
            openMenu(4)
            // Menu item 4 opens the installed tool's settings screen.
            waitUntil(timeoutMillis = 10_000) { window.navigator.current.value is Screen.InstalledToolSettings }
            // Lets the settings screen finish composing before the back button is looked up.
            waitForIdle()
            goBack(window)
            // Menu item 5 opens what's new; the awaited text is a line of its notes.
            openMenu(5)
            waitForText("Projects open in tabs.")
            goBack(window)

            // Menu item 2 rolls back: the earlier build returns and the newer build's directory is
            // removed.
            openMenu(2)
            waitUntil(timeoutMillis = 20_000) {
                editor(window)?.let { it.feedItem.build == "101.1" && it.progress == null } == true &&
                    !Files.exists(toolDirectory(window).resolve("121.3"))
            }
        }

    @Test
    fun `an installed tool uninstalls from its menu`(@TempDir directory: Path) =
        runAppUiTest(directory) { window ->
            runBlocking { window.applicationManager.installApplication("editor", "121.3") }
            startAsNewUser(window)
            // A single row button means the row shows only its menu button, because the installed
            // build is already the newest.
            waitUntil(timeoutMillis = 10_000) { editor(window)?.progress == null && toolButtons().fetchSemanticsNodes().size == 1 }
            // Menu item 7 is uninstall, which asks for confirmation in a popup.
            openMenu(7)
            // The confirmation popup has two buttons; the first one confirms.
            waitUntil(timeoutMillis = 5_000) { onAllNodes(buttons and hasAnyAncestor(isPopup())).fetchSemanticsNodes().size == 2 }
            onAllNodes(buttons and hasAnyAncestor(isPopup())).onFirst().performClick()
            // Both the model entry and the build's directory must be gone.
            waitUntil(timeoutMillis = 10_000) { editor(window) == null && !Files.exists(toolDirectory(window).resolve("121.3")) }
            // After the uninstall the editor is still listed, as a tool of the feed that can be
            // installed.
            assertTrue(onAllNodesWithText(EDITOR).fetchSemanticsNodes().isNotEmpty())
        }

    @Test
    fun `the tools settings show the disk usage and clear the download cache`(@TempDir directory: Path) =
        runAppUiTest(directory) { window ->
            runBlocking { window.applicationManager.installApplication("editor", "121.3") }
            // Opens the settings screen scrolled to the shell scripts field, near the tools
            // settings.
            startAsNewUser(window, Screen.Settings(scrollToField = SettingsFields.ShellScripts))
            val cache = ApplicationManagerImpl.downloadCacheDirectory(directory)
            // Sums the sizes of the regular files left in the download cache by the install above,
            // so the expected label matches whatever the install cached.
            val size = Files.walk(cache).use { files -> files.filter { Files.isRegularFile(it) }.mapToLong { Files.size(it) }.sum() }
            // The expected label is built with the same humanFileSize call, with one decimal, so
            // its format matches the UI: the cache size, then a zero size.
            waitForText("${humanFileSize(size, 1)}, ${humanFileSize(0, 1)}")
            // Clicking the size label opens the disk usage view.
            onNodeWithText("${humanFileSize(size, 1)}, ${humanFileSize(0, 1)}").performScrollTo().performClick()
            waitForText("Disk usage")
            // The button beside the disk usage heading clears the download cache.
            onNode(buttons and hasAnySibling(hasText("Disk usage"))).performScrollTo().performClick()
            // Clearing deletes every entry of the cache directory, not just its files.
            waitUntil(timeoutMillis = 10_000) { Files.list(cache).use { it.count() } == 0L }
            // The disk usage view closes once the cache is cleared.
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Disk usage").fetchSemanticsNodes().isEmpty() }
            // The disk usage model reports the emptied cache as zero bytes.
            assertEquals(0L, window.diskUsage.diskUsage.value.downloadCacheBytes)
        }

    @Test
    fun `the old builds in the tools settings are removed after the question`(@TempDir directory: Path) =
        runAppUiTest(directory) { window ->
            runBlocking {
                // Installing 101.1 and then updating its channel to the newest build leaves 101.1
                // on disk as an old build, which gives the settings something to remove.
                window.applicationManager.installApplication("editor", "101.1")
                window.applicationManager.updateApplication("editor", editor(window)!!.channelId)
            }
            startAsNewUser(window, Screen.Settings(scrollToField = SettingsFields.ShellScripts))
            // Disk usage is computed asynchronously, so the test waits for a non-zero old builds
            // size before reading it.
            waitUntil(timeoutMillis = 10_000) { window.diskUsage.diskUsage.value.oldBuildsBytes > 0 }
            val size = humanFileSize(window.diskUsage.diskUsage.value.oldBuildsBytes, 1)
            waitForText(size)
            // the link with a blank label beside the old builds' size
            onNode(buttons and hasAnySibling(hasText(size))).performScrollTo().performMouseInput { click(center) }
            // The dialog's primary button answers the question and starts the removal.
            onNodeWithTag(DialogTestTags.primaryButton).performClick()
            waitUntil(timeoutMillis = 10_000) { !Files.exists(toolDirectory(window).resolve("101.1")) }
            // Only the old build is removed; the current build 121.3 stays.
            assertTrue(Files.exists(toolDirectory(window).resolve("121.3")))
        }

    @Test
    fun `installed tools move by their handle and by Ctrl+Shift+Up-Down, and keep their order after a restart`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory)) { window ->
            installEditors(window, "101.1", "111.5", "121.3")
            // The row labelled 1.0 is build 101.1; clicking it selects the row.
            onNodeWithText("1.0").performClick()
            // Ctrl+Shift+Down moves the selected row down by one: 101.1, 111.5, 121.3 becomes
            // 111.5, 101.1, 121.3.
            pressKey(window, Key.DirectionDown, ctrl = true, shift = true)
            waitUntil(timeoutMillis = 5_000) { editorBuilds(window) == listOf("111.5", "101.1", "121.3") }
            // the handle of the last row, dragged two rows up
            val row = onNode(hasClickAction() and hasText("1.2")).fetchSemanticsNode().boundsInRoot
            // The handle is the one icon whose center lies inside that row; single() fails if no
            // icon or several icons fall there.
            val handle = onAllNodes(dragHandle, useUnmergedTree = true).fetchSemanticsNodes().map { it.boundsInRoot.center }.single { it in row }
            // Four moves of half a row height make two rows up: with a row 40 px high, four moves
            // of -20 px give -80 px, which turns 111.5, 101.1, 121.3 into 121.3, 111.5, 101.1.
            onRoot().performTouchInput { down(handle); repeat(4) { moveBy(Offset(0f, -row.height / 2)) }; up() }
            waitUntil(timeoutMillis = 5_000) { editorBuilds(window) == listOf("121.3", "111.5", "101.1") }

            // A second manager over the same data directory reads the state as a restart would.
            val restarted = ApplicationManagerImpl("http://127.0.0.1:1", window.settingsManager, OSIntegrationManagerImpl(), directory)
            // The state is read right after construction, so the stored order must already be
            // loaded from the directory.
            assertEquals(listOf("121.3", "111.5", "101.1"), restarted.state.value.local.map { it.feedItem.build })
        }

    @Test
    fun `Ctrl+U updates every tool with an update`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory)) { window ->
            installEditors(window, "101.1", "111.5")
            // Ctrl+U updates both rows; each stays a tool of its own, now at the newest build.
            pressKey(window, Key.U, ctrl = true)
            waitUntil(timeoutMillis = 20_000) { editorBuilds(window) == listOf("121.3", "121.3") }
        }

    @Test
    fun `Space updates the selected tool`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory)) { window ->
            installEditors(window, "101.1", "111.5")
            // Selects the row of 111.5, labelled 1.1.
            onNodeWithText("1.1").performClick()
            // Waits for the selection to settle, so that the key press acts on that row.
            waitForIdle()
            pressKey(window, Key.Spacebar)
            // Only the selected row updates; 101.1 keeps its build and its place.
            waitUntil(timeoutMillis = 20_000) { editorBuilds(window) == listOf("101.1", "121.3") }
        }

    @Test
    fun `the link icons of a tool's overview open its web pages`(@TempDir directory: Path) {
        // A thread-safe list, because the UI may record URLs while the test thread reads them.
        val opened = CopyOnWriteArrayList<String>()
        // Delegates everything to the real integration except openUrl, which only records the URL
        // and opens nothing.
        val desktop = object : OSIntegrationManager by OSIntegrationManagerImpl() {
            override fun openUrl(url: String) { opened += url }
        }
        runAppUiTest(returningUser(directory), Screen.AvailableTool("editor", EDITOR), desktop) {
            waitForText("$EDITOR homepage")
            onNodeWithText("$EDITOR homepage").performClick()
            onNodeWithText("$EDITOR documentation").performClick()
            waitUntil(timeoutMillis = 5_000) { opened.size == 2 }
            // Only the path endings are checked; the message lists what was opened if the check
            // fails.
            assertTrue(opened[0].endsWith("/tools/editor") && opened[1].endsWith("/tools/editor/docs"), opened.toString())
        }
    }

    /** Installs the editor's [builds] as tools of their own, in this order, and waits for their rows. */
    private fun ComposeUiTest.installEditors(window: ToolboxWindow, vararg builds: String) {
        runBlocking { builds.forEach { window.applicationManager.installApplication("editor", it) } }
        // Counts the clickable rows that show the editor's name, one per installed build.
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasClickAction() and hasText(EDITOR)).fetchSemanticsNodes().size == builds.size }
    }

    /**
     * The local entries in model order, which is also the order of their rows.
     */
    private fun editorBuilds(window: ToolboxWindow) = window.applicationManager.state.value.local.map { it.feedItem.build }

    /** The drag handles of the installed tools: their icon. */
    private val dragHandle = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Image) and
        SemanticsMatcher.expectValue(SemanticsProperties.ContentDescription, listOf(""))

    @Test
    fun `a build put into the tools location by hand starts, updates to the feed's newest and uninstalls from its row`(
        @TempDir directory: Path,
    ) = runAppUiTest(handInstalled(directory)) { window ->
        startAsNewUser(window)
        // The row shows a path, so the text is matched as a substring.
        waitForText(BY_HAND, substring = true)
        // The manual entry's path equals the handInstalled directory, which requires the tools
        // location to be the data directory's apps folder.
        assertEquals(toolDirectory(window).resolve("111.5").toString(), window.applicationManager.state.value.manual.single().fullPath)
        onNodeWithText(BY_HAND, substring = true).performClick()
        // The hand-placed launcher writes hand into the log, which proves that its own launcher
        // ran.
        waitUntil(timeoutMillis = 10_000) { launches(window) == listOf("hand") }
        // the row's update button, then its menu: folder, update, uninstall
        onAllNodes(buttons and hasAnyAncestor(hasText(BY_HAND, substring = true))).onFirst().performClick()
        // The update replaces the hand-placed build: the manual entry now carries 121.3 and the
        // 111.5 directory is removed.
        waitUntil(timeoutMillis = 20_000) {
            window.applicationManager.state.value.manual.singleOrNull()?.feedItem?.build == "121.3" &&
                !Files.exists(toolDirectory(window).resolve("111.5"))
        }
        // The row now shows the new build's path, and its last button opens its menu.
        onAllNodes(buttons and hasAnyAncestor(hasText("editor/121.3", substring = true))).onLast().performClick()
        waitUntil(timeoutMillis = 5_000) { onAllNodes(menuItems).fetchSemanticsNodes().size == 3 }
        // Index 2 is uninstall, the last of the three items.
        onAllNodes(menuItems)[2].performClick()
        waitUntil(timeoutMillis = 5_000) { onAllNodes(buttons and hasAnyAncestor(isPopup())).fetchSemanticsNodes().size == 2 }
        // The first button of the confirmation popup confirms.
        onAllNodes(buttons and hasAnyAncestor(isPopup())).onFirst().performClick()
        waitUntil(timeoutMillis = 10_000) {
            window.applicationManager.state.value.manual.isEmpty() && !Files.exists(toolDirectory(window).resolve("121.3"))
        }
    }

    @Test
    fun `a tool link proposes its tool, which installs into the via-link group with its settings`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory)) { window ->
            (window.feedjetManager as FeedjetManagerImpl).handleToolLink("http://127.0.0.1/tools/install/editor")
            waitForText("$EDITOR 1.2")
            // The first button of the proposal installs the tool.
            onAllNodes(buttons).onFirst().performClick()
            // A tool installed from a link lands in the auto group, not among the local tools,
            // which the next line checks.
            waitUntil(timeoutMillis = 20_000) { window.applicationManager.state.value.auto.singleOrNull()?.isInstalled == true }
            assertTrue(window.applicationManager.state.value.local.none { it.feedItem.applicationType == "editor" })
            waitForText(EDITOR)
            // Menu item 4 opens the installed tool's settings, which know that the tool came from
            // a link.
            openMenu(4)
            waitUntil(timeoutMillis = 10_000) {
                (window.navigator.current.value as? Screen.InstalledToolSettings)?.installedViaLink == true
            }
            waitForIdle()
        }

    @Test
    fun `a group's header hides and shows its tools, kept after a restart`(@TempDir directory: Path) {
        // Both helpers prepare the same directory, so the app starts with the hand-placed build
        // and as a returning user.
        runAppUiTest(handInstalled(returningUser(directory))) {
            waitForText(BY_HAND, substring = true)
            // the header lies right above the group's first row
            val row = onNodeWithText(BY_HAND, substring = true).fetchSemanticsNode().boundsInRoot
            // Clicks 4 px above the row's top edge, at its horizontal center, which lands on the
            // group's header.
            onRoot().performTouchInput { click(Offset(row.center.x, row.top - 4f)) }
            // Folding the group removes its rows from the tree.
            waitUntil(timeoutMillis = 5_000) { onAllNodesWithText(BY_HAND, substring = true).fetchSemanticsNodes().isEmpty() }
        }
        // A second run on the same directory acts as a restart; the folded state must come back
        // from storage.
        runAppUiTest(directory) {
            waitForText(EDITOR)
            assertTrue(onAllNodesWithText(BY_HAND, substring = true).fetchSemanticsNodes().isEmpty())
            // the folded header shows the number of its tools
            onNodeWithText("1").performClick()
            waitForText(BY_HAND, substring = true)
        }
    }

    /** A build of the editor put into the tools location by hand, whose launcher records its starts. */
    private fun handInstalled(directory: Path): Path = directory.also {
        // Lays out apps/editor/111.5/bin inside the data directory, the same place the tools
        // location resolves to.
        val bin = Files.createDirectories(it.resolve("apps/editor/111.5/bin"))
        // The version and the launcher path, relative to the build's folder, are what the app
        // reads from the build's product info.
        Files.writeString(bin.resolveSibling("product-info.json"), """{"version":"1.1","launcher":"bin/launcher.sh"}""")
        // The script appends hand to launches.log two levels above bin, that is in the editor's
        // folder, where launches() looks.
        Files.writeString(bin.resolve("launcher.sh"), "#!/bin/sh\necho hand >> \"\$(dirname \"\$0\")/../../launches.log\"\n")
        // The script must be executable, or the app cannot start it.
        bin.resolve("launcher.sh").toFile().setExecutable(true)
    }

    /**
     * Goes through the onboarding and the agreement, declines the tool the news proposes, then opens [screen]. The
     * callout about the first installed tool counts as seen, so that it doesn't cover the tool's menu.
     */
    private fun ComposeUiTest.startAsNewUser(window: ToolboxWindow, screen: Screen = Screen.Main) {
        // Marking the callout as seen must come before the onboarding, because the callout would
        // appear with the first installed tool.
        window.onboardingManager.saveProcessedInformationalStep(InformationalOnboardingSteps.FirstIDEInstalled)
        onNodeWithText("Start").performClick()
        onNodeWithText("Continue").performClick()
        onNodeWithText("Accept").performClick()
        waitForText("Stand-in Notebook 2.1")
        // The second button on the news screen declines the proposed notebook.
        onAllNodes(buttons)[1].performClick()
        waitForText(EDITOR)
        // Navigation changes UI state, so it runs on the UI thread; the main screen needs no
        // navigation.
        if (screen != Screen.Main) runOnUiThread { window.navigator.navigate(screen) }
    }

    /** The buttons of the editor's row: install, or update (while one waits) and the menu. */
    private fun ComposeUiTest.toolButtons() = onAllNodes(buttons and hasAnyAncestor(hasText(EDITOR)))

    /** Goes back to the main screen through the back button of the screen's header. */
    private fun ComposeUiTest.goBack(window: ToolboxWindow) {
        // On these screens the first clickable node is the header's back button.
        onAllNodes(hasClickAction()).onFirst().performClick()
        waitUntil(timeoutMillis = 10_000) { window.navigator.current.value == Screen.Main }
        waitForText(EDITOR)
    }

    /** Opens the editor's menu and clicks its item at [index]. */
    private fun ComposeUiTest.openMenu(index: Int) {
        // The last of the row's buttons always opens its menu, whether or not an install or update
        // button comes before it.
        toolButtons().onLast().performClick()
        // Waits until the menu has an item at the index before clicking it.
        waitUntil(timeoutMillis = 5_000) { onAllNodes(menuItems).fetchSemanticsNodes().size > index }
        onAllNodes(menuItems)[index].performClick()
    }

    /**
     * The first local entry of type editor; null when none is installed.
     */
    private fun editor(window: ToolboxWindow): ApplicationManagerModelLocalEntryModel? =
        window.applicationManager.state.value.local.firstOrNull { it.feedItem.applicationType == "editor" }

    /**
     * The editor's folder under the tools location that the current settings give.
     */
    private fun toolDirectory(window: ToolboxWindow): Path =
        ApplicationManagerImpl.toolsLocation(window.settingsManager.settings.value, StandardPaths.appLocalDataPath).resolve("editor")

    private fun launches(window: ToolboxWindow): List<String> {
        val file = toolDirectory(window).resolve("launches.log")
        // Lines are trimmed and blank lines dropped, so the list holds one entry per start; a log
        // that does not exist yet gives an empty list.
        return if (Files.exists(file)) Files.readAllLines(file).map { it.trim() }.filter { it.isNotEmpty() } else emptyList()
    }

    private companion object {
        const val EDITOR = "Stand-in Editor"
        /** The path shown in the row of the editor's build put there by hand. */
        const val BY_HAND = "editor/111.5"
    }
}
