/*
 * UI tests of account handling on the app's real content, each started on Settings with a
 * directory from returningUser so the onboarding is skipped. Logins are finished outside the UI:
 * playBrowser waits for the provider's authState, then requests its login URL with a client that
 * follows redirects. Checks combine text found through shown with the providers' state flows, read
 * straight from the ToolboxWindow. Every step that depends on the network or on coroutines waits
 * with a timeout instead of asserting at once.
 */
package com.jetbrains.toolbox.ui

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.semantics.SemanticsProperties
import com.jetbrains.toolbox.accounts.AccountProvider
import com.jetbrains.toolbox.accounts.enterprise
import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.demo.ToolboxWindow
import com.jetbrains.toolbox.enterprise.EnterpriseInvitationManagerImpl
import compose.components.DialogTestTags
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Path
import navigation.Screen
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

@OptIn(ExperimentalTestApi::class)
class AccountsUiTest {
    @Test
    fun `logging in through the browser shows the user`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory), Screen.Settings()) { window ->
            logIn(window, "Log in", "alice@example.org")
            waitUntil(timeoutMillis = 10_000) { shown("Alice Example") }
        }

    @Test
    fun `a second account is added and switched to`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory), Screen.Settings()) { window ->
            logIn(window, "Log in", "alice@example.org")
            waitUntil(timeoutMillis = 10_000) { shown("Alice Example") }
            logIn(window, "Log in", "bob@example.org")
            // The switch to the second account is read from activeAccount, since text on screen
            // does not say which account is active.
            waitUntil(timeoutMillis = 10_000) { window.accountManager.jba.activeAccount.value?.fullName == "Bob Example" }

            // Clicking the first account's name makes it active again; both accounts stay stored.
            onNodeWithText("Alice Example").performClick()
            waitUntil(timeoutMillis = 5_000) { window.accountManager.jba.activeAccount.value?.fullName == "Alice Example" }
            assertEquals(2, window.accountManager.jba.accounts.value.size)
        }

    @Test
    fun `logging out removes the account`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory), Screen.Settings()) { window ->
            logIn(window, "Log in", "alice@example.org")
            waitUntil(timeoutMillis = 10_000) { shown("Log out") }
            onNodeWithText("Log out").performClick()
            // Both the name disappearing and Log in returning are awaited, so the check below runs
            // on the settled logged-out screen.
            waitUntil(timeoutMillis = 5_000) { !shown("Alice Example") && shown("Log in") }
            assertTrue(window.accountManager.jba.accounts.value.isEmpty())
        }

    @Test
    fun `a wrong troubleshooting token is refused`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory), Screen.Settings()) { window ->
            onNodeWithText("Log in").performClick()
            waitUntil(timeoutMillis = 5_000) { shown("Troubleshoot") }
            onNodeWithText("Troubleshoot").performClick()
            // The troubleshooting field appears asynchronously, so the test waits for a text field
            // before typing into the first one.
            waitUntil(timeoutMillis = 5_000) { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
            onAllNodes(hasSetTextAction())[0].performTextInput("wrong-token")
            // the field waits for the answer, then stays open with the token marked as wrong
            waitUntil(timeoutMillis = 10_000) { onAllNodes(progress).fetchSemanticsNodes().isEmpty() }
            onNodeWithText("wrong-token").assertExists()
            assertTrue(window.accountManager.jba.accounts.value.isEmpty())
            assertNull(window.accountManager.jba.activeAccount.value)
        }

    @Test
    fun `an invitation is shown, accepted into Settings and left`(@TempDir directory: Path) =
        runAppUiTest(returningUser(directory)) { window ->
            val invitations = window.enterpriseInviteManager as EnterpriseInvitationManagerImpl
            invitations.handleInvitationLink("http://127.0.0.1/org/invitations/welcome-team")
            // The proposed configuration shows the organization's server URL, which ends in /org,
            // so a substring match finds it whatever the port.
            waitUntil(timeoutMillis = 10_000) { shown("/org", substring = true) }
            // the proposed configuration: its server, then accept and dismiss
            val server = onAllNodes(hasClickAction()).fetchSemanticsNodes().indexOfFirst { node ->
                hasText("/org", substring = true).matches(node)
            }
            // The accept button is taken as the clickable node right after the one showing the
            // server, so this index depends on the screen's layout.
            onAllNodes(hasClickAction())[server + 1].performClick()
            // The enterprise login is played without a login hint.
            playBrowser(window.accountManager.enterprise, null)

            waitUntil(timeoutMillis = 10_000) { window.accountManager.enterprise.activeAccount.value != null }
            window.navigator.navigate(Screen.Settings())
            waitUntil(timeoutMillis = 5_000) { shown("Example Organization") }
            val organization = onAllNodes(hasClickAction()).fetchSemanticsNodes().indexOfFirst { node ->
                hasText("Example Organization").matches(node)
            }
            // the card's button (leave) comes before the organization's link
            onAllNodes(hasClickAction())[organization - 1].performClick()
            // Leaving asks for confirmation in a dialog, and its primary button confirms.
            onNodeWithTag(DialogTestTags.primaryButton).performClick()
            waitUntil(timeoutMillis = 5_000) { !shown("Example Organization") }
            // the card goes with the account's logout; the organization is left after it, in the manager's coroutine
            waitUntil(timeoutMillis = 5_000) { window.enterpriseConfigManager.solidConfig.value == null }
        }

    /** Clicks [button] and finishes the sign-in that it starts in the browser as the user of [email]. */
    private fun ComposeUiTest.logIn(window: ToolboxWindow, button: String, email: String) {
        onNodeWithText(button).performClick()
        playBrowser(window.accountManager.jba, email)
    }

    /** Does what the browser does with the login page of [provider]: the user of [email] signs in. */
    private fun ComposeUiTest.playBrowser(provider: AccountProvider, email: String?) {
        waitUntil(timeoutMillis = 5_000) { provider.authState.value != null }
        // The hint is appended only when an email is given, choosing which user signs in.
        val loginUrl = provider.authState.value!!.loginUrl + (email?.let { "&login_hint=$it" } ?: "")
        val client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
        val response = client.send(HttpRequest.newBuilder(URI(loginUrl)).build(), HttpResponse.BodyHandlers.discarding())
        // A 200 after following redirects means the whole round trip, back to the app, succeeded.
        assertEquals(200, response.statusCode())
    }

    /**
     * Matches any node carrying progress range info, which includes indeterminate indicators. No
     * match therefore means no request is shown as pending.
     */
    private val progress = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)

    /**
     * Looks at the current tree once, so callers wrap it in waitUntil.
     */
    private fun ComposeUiTest.shown(text: String, substring: Boolean = false) =
        onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
}
