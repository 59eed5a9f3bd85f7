/*
 * Checks the app's first screens. A fresh data directory leads through onboarding and the
 * agreement to the tool list, and a directory whose agreement is not accepted opens on the
 * agreement text.
 */
package com.jetbrains.toolbox.ui

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.jetbrains.toolbox.EndUserAgreementManagerImpl
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

@OptIn(ExperimentalTestApi::class)
class StartUiTest {
    @Test
    fun `a new user goes through the onboarding and the agreement to the tools of the feed`(@TempDir directory: Path) =
        runAppUiTest(directory) { window ->
            onNodeWithText("Start").performClick()
            onNodeWithText("Continue").performClick()
            // The agreement is recognized by a phrase inside its text.
            waitForText("provided as is", substring = true)
            onNodeWithText("Accept").performClick()
            // The tool list is reached once a feed tool's name shows.
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Stand-in Notebook", substring = true).fetchSemanticsNodes().isNotEmpty() }
            // Both steps must also be recorded in their managers, not only passed on screen.
            assertTrue(window.endUserAgreementManager.accepted)
            assertTrue(window.onboardingManager.technicalOnboardingFinished.value)
        }

    @Test
    fun `the agreement screen shows the agreement`(@TempDir directory: Path) {
        // The agreement is marked not accepted before the app starts, so the run opens on the
        // agreement screen.
        EndUserAgreementManagerImpl(returningUser(directory)).accepted = false
        runAppUiTest(directory) { waitForText("provided as is", substring = true) }
    }
}
