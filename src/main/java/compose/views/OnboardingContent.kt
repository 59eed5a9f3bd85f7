package compose.views

import androidx.compose.runtime.Composable

internal class OnboardingLambda {
    @Composable
    operator fun invoke() {
        Onboarding()
    }
}
