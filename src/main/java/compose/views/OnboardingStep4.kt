package compose.views

import compose.components.WizardScope

internal object OnboardingStep4 : (WizardScope) -> Unit {
    override fun invoke(scope: WizardScope) {
        scope.goForward()
    }
}
