/*
 * Drives the Projects tab end to end through the Compose test API. Tests install the editor tool,
 * then either launch it on folders under the temp directory or connect the organization "team".
 * They click, type and hover on the screen, and check the result in the window's managers or in
 * two files in the editor's tool directory: the recent-projects file and launches.log. Launches
 * and lists update asynchronously, so every check polls with waitUntil. Two tests run the app
 * twice on one data directory to show that favorites, hidden rows and folded sections are stored.
 */
package com.jetbrains.toolbox.ui

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTextInput
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.accounts.space
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.demo.ToolboxWindow
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/**
 * ComposeUiTest and its helpers are experimental in Compose, so the opt-in covers every test in
 * the class.
 */
@OptIn(ExperimentalTestApi::class)
class ProjectsUiTest {
    @Test
    fun `the projects a tool was started on are listed, filtered and opened in that tool`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory.resolve("data"))) { window ->
            val alpha = startToolOnProjects(window, directory)
            onNodeWithText("Projects").performClick()
            // Both rows can appear only after the two launches made by startToolOnProjects have
            // been read into the list, hence the longer wait.
            waitUntil(timeoutMillis = 10_000) { shown("alpha-service") && shown("beta-web") }

            // The first text field on the screen is the filter. The partial text "alph" matches
            // alpha-service only, so beta-web must disappear while alpha-service stays.
            onAllNodes(hasSetTextAction())[0].performTextInput("alph")
            waitUntil(timeoutMillis = 5_000) { !shown("beta-web") }
            assertTrue(shown("alpha-service"))

            onNodeWithText("alpha-service").performClick()
            // Opening a row launches the editor a third time, after the two launches of
            // startToolOnProjects, so launches.log grows to three lines.
            waitUntil(timeoutMillis = 10_000) { launches(window).size == 3 }
            // Each launch line has the form "<tool> <build> <path>", here editor, 121.3 and the
            // absolute alpha-service folder.
            assertEquals("editor 121.3 $alpha", launches(window).last())
        }

    @Test
    fun `favorite and hide change the list and stay after a restart`(@TempDir directory: Path) {
        runAppUiTest(returningUser(directory.resolve("data"))) { window ->
            startToolOnProjects(window, directory)
            onNodeWithText("Projects").performClick()
            waitUntil(timeoutMillis = 10_000) { shown("alpha-service") && shown("beta-web") }
            // beta-web was launched last, so with no favorites it sits above alpha-service. A
            // smaller top means higher on the screen.
            assertTrue(top("beta-web") < top("alpha-service"))

            // under the pointer a row shows its favorite star before the button of its menu, whose one item hides it
            onNodeWithText("alpha-service").performMouseInput { enter(center) }
            // Marking alpha-service a favorite lifts it above beta-web, although beta-web is more
            // recent.
            projectButtons("alpha-service").onFirst().performClick()
            waitUntil(timeoutMillis = 5_000) { top("alpha-service") < top("beta-web") }
            // The last button of beta-web's row opens its menu. The first clickable node inside
            // the popup is then the item that hides the row.
            projectButtons("beta-web").onLast().performClick()
            // The item is clicked only after the popup has been composed; indexing an empty result
            // would fail.
            waitUntil(timeoutMillis = 5_000) { onAllNodes(hasClickAction() and hasAnyAncestor(isPopup())).fetchSemanticsNodes().isNotEmpty() }
            onAllNodes(hasClickAction() and hasAnyAncestor(isPopup()))[0].performClick()
            waitUntil(timeoutMillis = 5_000) { !shown("beta-web") }
        }
        // The second run reuses the first run's data directory, so what it shows can only come
        // from stored state.
        runAppUiTest(directory.resolve("data")) { window ->
            onNodeWithText("Projects").performClick()
            waitUntil(timeoutMillis = 10_000) { shown("alpha-service") }
            assertTrue(!shown("beta-web"))
            // Projects in the settings are keyed by the absolute path string. getValue throws when
            // the key is absent, so this also proves the entry was saved.
            assertTrue(window.settingsManager.settings.value.projects.getValue(directory.resolve("alpha-service").toString()).favorite)
        }
    }

    @Test
    fun `the link of the empty list leads to the Tools tab`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory)) {
            waitForText("Stand-in Editor")
            onNodeWithText("Projects").performClick()
            // The Tools tab's editor name vanishing shows the Projects tab has replaced it. No
            // tool was started on a project, so the list is empty.
            waitUntil(timeoutMillis = 5_000) { !shown("Stand-in Editor") }
            // the link under the empty list's title, found by its place as its label is blank
            onAllNodes(buttons).onLast().performMouseInput { click(center) }
            // Seeing the editor's name again proves the link led back to the Tools tab.
            waitForText("Stand-in Editor")
        }

    @Test
    fun `a connected organization's repositories show in its section, which stays folded after a restart`(@TempDir directory: Path) {
        // The lambda assigns the port, so it is declared outside the lambda and handed to the
        // second run.
        var port = 0
        runAppUiTest(returningUser(directory)) { window ->
            connectTeam(window)
            // single() fails unless exactly one instance was connected. The port is taken from
            // that instance's URL.
            port = URI(window.serviceManager.serviceInstances.value.single().instanceUrl).port
            onNodeWithText("Projects").performClick()
            waitUntil(timeoutMillis = 10_000) { shown("backend") && shown("frontend") }
            // Clicking the organization's header folds its section, which hides its repositories.
            onNodeWithText("team").performClick()
            waitUntil(timeoutMillis = 5_000) { !shown("backend") }
        }
        // The second run uses the same port and data directory. The header must be shown while
        // backend stays hidden, so the fold was stored.
        runAppUiTest(directory, port = port) {
            onNodeWithText("Projects").performClick()
            waitUntil(timeoutMillis = 10_000) { shown("team") }
            assertTrue(!shown("backend"))
        }
    }

    @Test
    fun `a repository's clone menu starts the chosen tool on its address`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory)) { window ->
            runBlocking { window.applicationManager.installApplication("editor", "121.3") }
            connectTeam(window)
            onNodeWithText("Projects").performClick()
            waitUntil(timeoutMillis = 10_000) { shown("backend") }
            // Among the nodes that are siblings of the backend label, the first button opens the
            // clone menu. The menu lists installed tools by name.
            onAllNodes(buttons and hasAnySibling(hasText("backend"))).onFirst().performClick()
            waitUntil(timeoutMillis = 5_000) { shown("Stand-in Editor") }
            onNodeWithText("Stand-in Editor").performClick()
            // The clone address is the instance URL followed by /git/backend.git.
            val address = window.serviceManager.serviceInstances.value.single().instanceUrl + "/git/backend.git"
            // The line carries tool, build, address and the cloning flag prefixed with "--".
            // Comparing the whole list proves this was the only launch.
            waitUntil(timeoutMillis = 10_000) { launches(window) == listOf("editor 121.3 $address --${ApplicationManager.cloningParamName}") }
        }

    /** Connects the stand-in's organization "team"; its sign-in goes through the login page as the browser would. */
    private fun ComposeUiTest.connectTeam(window: ToolboxWindow) {
        // The connect call suspends, so it runs in a coroutine launched on the service manager,
        // which serves as the scope.
        window.serviceManager.launch { window.serviceManager.connectSpace("team") }
        // The auth state, and with it the login URL, exists only once the connect has begun; the
        // request below needs it.
        waitUntil(timeoutMillis = 10_000) { window.accountManager.space.authState.value != null }
        // Redirect.NORMAL follows each redirect of the login page, except from https to http, up
        // to the final response. That response's body is discarded.
        HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build().send(
            HttpRequest.newBuilder(URI(window.accountManager.space.authState.value!!.loginUrl)).build(),
            HttpResponse.BodyHandlers.discarding(),
        )
        // The connect counts as finished once an instance is listed.
        waitUntil(timeoutMillis = 10_000) { window.serviceManager.serviceInstances.value.isNotEmpty() }
    }

    /** Installs the stand-in editor and starts it on two projects, alpha-service last but one; returns alpha-service. */
    private fun startToolOnProjects(window: ToolboxWindow, directory: Path): Path {
        // createDirectories returns each created path, so projects holds alpha-service and then
        // beta-web.
        val projects = listOf("alpha-service", "beta-web").map { Files.createDirectories(directory.resolve(it)) }
        runBlocking { window.applicationManager.installApplication("editor", "121.3") }
        // Launches go one at a time, and each waits until the recent-projects file has index + 1
        // lines. For example, index 1 waits for a second line, so beta-web is always recorded
        // after alpha-service.
        projects.forEachIndexed { index, project ->
            runBlocking { window.applicationManager.launch("editor", project.toString()) }
            while (recentProjects(window).size <= index) Thread.sleep(50)
        }
        return projects[0]
    }

    /**
     * This is the tools location derived from the current settings and the local app data path,
     * with the editor's folder under it. Both files read below live there.
     */
    private fun toolDirectory(window: ToolboxWindow): Path =
        ApplicationManagerImpl.toolsLocation(window.settingsManager.settings.value, StandardPaths.appLocalDataPath).resolve("editor")

    private fun recentProjects(window: ToolboxWindow): List<String> = lines(toolDirectory(window).resolve(ApplicationManagerImpl.RECENT_PROJECTS_FILE))

    private fun launches(window: ToolboxWindow): List<String> = lines(toolDirectory(window).resolve("launches.log"))

    /**
     * A missing file yields an empty list and blank lines are dropped, so counts reflect written
     * entries only.
     */
    private fun lines(file: Path): List<String> = if (Files.exists(file)) Files.readAllLines(file).filter { it.isNotBlank() } else emptyList()

    /**
     * Unlike onNodeWithText, this returns false or true without failing on zero or several
     * matches.
     */
    private fun ComposeUiTest.shown(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * fetchSemanticsNode fails unless exactly one node has this text. The top edge is in root
     * coordinates, which lets rows be ordered.
     */
    private fun ComposeUiTest.top(text: String) = onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /**
     * This matches every Button-role node below the node carrying the name, in tree order, so
     * onFirst and onLast pick the row's first and last button.
     */
    private fun ComposeUiTest.projectButtons(name: String) =
        onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and hasAnyAncestor(hasText(name)))
}
