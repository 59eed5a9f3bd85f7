/*
 * Describes one wizard step: back and skip actions may be null, continue may not, and content is
 * composed with a WizardScope receiver.
 */
package compose.components

import androidx.compose.runtime.Composable

data class WizardStepItem(
    val backButton: WizardAction? = WizardAction.Default,
    val skipButton: WizardAction? = WizardAction.Default,
    val continueButton: WizardAction = WizardAction.Default,
    val content: @Composable WizardScope.() -> Unit,
)
