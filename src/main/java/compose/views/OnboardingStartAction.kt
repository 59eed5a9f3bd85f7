/*
 * A function object that moves the wizard of the given scope one step forward.
 */
package compose.views

import compose.components.WizardScope

internal object OnboardingStartAction : (WizardScope) -> Unit {
    override fun invoke(scope: WizardScope) {
        scope.goForward()
    }
}
