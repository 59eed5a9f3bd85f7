/*
 * A function object that hands the given technical step number to the onboarding manager to store
 * as the current step.
 */
package compose.views

import com.jetbrains.toolbox.manager.OnboardingManager

internal class SaveStepAction(private val onboardingManager: OnboardingManager) : (Int) -> Unit {
    override fun invoke(step: Int) {
        onboardingManager.saveCurrentTechnicalStep(step)
    }
}
