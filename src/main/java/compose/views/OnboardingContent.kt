/*
 * Wraps the Onboarding composable in a class whose instances render it when invoked.
 */
package compose.views

import androidx.compose.runtime.Composable

internal class OnboardingContent {
    @Composable
    operator fun invoke() {
        Onboarding()
    }
}
