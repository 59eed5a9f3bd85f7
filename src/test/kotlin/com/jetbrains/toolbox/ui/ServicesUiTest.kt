/*
 * Exercises connecting the organization service through its connect dialog, its instance menu and
 * disconnecting, plus the dialog's error state. openConnectDialog must run first. It leaves a
 * popup holding a text field and a primary button, the button found by the shared dialog test tag.
 * Success is checked twice: on screen, through the instance URL ending in /services/team, and in
 * the service manager's list of instances.
 */
package com.jetbrains.toolbox.ui

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.jetbrains.toolbox.accounts.space
import compose.components.DialogTestTags
import java.net.ServerSocket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

@OptIn(ExperimentalTestApi::class)
class ServicesUiTest {
    @Test
    fun `a service connects to the stand-in, shows with its overview and disconnects`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory)) { window ->
            openConnectDialog()
            // a bare name stands for the instance of that name on the stand-in server
            onAllNodes(hasSetTextAction() and hasAnyAncestor(isPopup())).onFirst().performTextInput("team")
            // Submitting the name starts the sign-in; its auth state is awaited next.
            onNodeWithTag(DialogTestTags.primaryButton).performClick()
            // the sign-in to the organization: the browser follows its login page back to the app
            waitUntil(timeoutMillis = 10_000) { window.accountManager.space.authState.value != null }
            HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build().send(
                HttpRequest.newBuilder(URI(window.accountManager.space.authState.value!!.loginUrl)).build(),
                HttpResponse.BodyHandlers.discarding(),
            )
            // The instance row shows its full URL, so matching the path as a substring is enough.
            waitUntil(timeoutMillis = 10_000) { shown("/services/team", substring = true) }
            assertTrue(window.serviceManager.serviceInstances.value.single().instanceUrl.endsWith("/services/team"))

            // the menu of the instance: open, add another, overview, disconnect
            onAllNodes(hasClickAction() and hasAnyAncestor(hasText("/services/team", substring = true))).onLast().performClick()
            // Waiting for exactly four items ensures the menu is fully built before it is indexed.
            // Index 2 is the overview.
            waitUntil(timeoutMillis = 5_000) { popupItems().fetchSemanticsNodes().size == 4 }
            popupItems()[2].performClick()
            waitUntil(timeoutMillis = 5_000) { shown("Connect your organization", substring = true) }
            // Back navigation returns from the overview page to the Services list.
            window.navigator.back()

            waitUntil(timeoutMillis = 5_000) { shown("/services/team", substring = true) }
            // The last clickable node under the instance row is its menu button.
            onAllNodes(hasClickAction() and hasAnyAncestor(hasText("/services/team", substring = true))).onLast().performClick()
            waitUntil(timeoutMillis = 5_000) { popupItems().fetchSemanticsNodes().size == 4 }
            // Index 3 is disconnect. It asks for confirmation, which the dialog's primary button
            // accepts.
            popupItems()[3].performClick()
            onNodeWithTag(DialogTestTags.primaryButton).performClick()
            waitUntil(timeoutMillis = 5_000) { !shown("/services/team", substring = true) }
            // After a disconnect no instance is left.
            assertTrue(window.serviceManager.serviceInstances.value.isEmpty())
        }

    @Test
    fun `a connect with an empty or unreachable address shows the error`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory)) { window ->
            openConnectDialog()
            // Submitting the untouched empty field must show the error, found by its content
            // description.
            onNodeWithTag(DialogTestTags.primaryButton).performClick()
            waitUntil(timeoutMillis = 5_000) { errorShown() }

            // Binding to port 0 takes a free port. Closing the socket at once leaves a port where
            // nothing listens, so a connect to it is refused.
            val closedPort = ServerSocket(0).use { it.localPort }
            onAllNodes(hasSetTextAction() and hasAnyAncestor(isPopup())).onFirst().performTextInput("http://127.0.0.1:$closedPort/x")
            // Typing clears the first error, so the error awaited after the next submit comes from
            // the unreachable address.
            waitUntil(timeoutMillis = 5_000) { !errorShown() }
            onNodeWithTag(DialogTestTags.primaryButton).performClick()
            waitUntil(timeoutMillis = 10_000) { errorShown() }
            // A failed connect adds no instance.
            assertTrue(window.serviceManager.serviceInstances.value.isEmpty())
        }

    /** Opens the Services tab and the connect dialog of Space, the service that is connected at an address. */
    private fun ComposeUiTest.openConnectDialog() {
        // The tab bar may take a while after start, hence the longer first wait.
        waitUntil(timeoutMillis = 10_000) { shown("Services") }
        onNodeWithText("Services").performClick()
        waitUntil(timeoutMillis = 5_000) { shown("Space") }
        // The first clickable node inside the service's entry opens its connect dialog.
        onAllNodes(hasClickAction() and hasAnyAncestor(hasText("Space"))).onFirst().performClick()
        // The dialog counts as open once a text field exists inside a popup.
        waitUntil(timeoutMillis = 5_000) { onAllNodes(hasSetTextAction() and hasAnyAncestor(isPopup())).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun ComposeUiTest.popupItems() = onAllNodes(hasClickAction() and hasAnyAncestor(isPopup()))

    private fun ComposeUiTest.errorShown() = onAllNodesWithContentDescription("error").fetchSemanticsNodes().isNotEmpty()

    private fun ComposeUiTest.shown(text: String, substring: Boolean = false) =
        onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
}
