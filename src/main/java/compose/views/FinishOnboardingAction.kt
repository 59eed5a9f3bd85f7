/*
 * Ends onboarding by saving the step after the given one as the current technical step, e.g. 2
 * saves 3, then navigating to the main screen.
 */
package compose.views

import com.jetbrains.toolbox.manager.OnboardingManager

import compose.navigation.Navigator

import navigation.Screen

internal class FinishOnboardingAction(private val onboardingManager: OnboardingManager, private val navigator: Navigator) : (Int) -> Unit {
    override fun invoke(step: Int) {
        onboardingManager.saveCurrentTechnicalStep(step + 1)
        navigator.navigate(Screen.Main, true)
    }
}
