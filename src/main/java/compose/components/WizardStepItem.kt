package compose.components

import androidx.compose.runtime.Composable

data class WizardStepItem(
    val backButton: WizardAction? = WizardAction.default,
    val skipButton: WizardAction? = WizardAction.default,
    val continueButton: WizardAction = WizardAction.default,
    val content: @Composable WizardScope.() -> Unit,
)
