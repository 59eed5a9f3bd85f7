package compose.views

import androidx.compose.runtime.Composable

internal class OnboardingLambda : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Onboarding()
    }
}
