/*
 * Composable content for the end-user agreement step; it reads and writes the statistics choice
 * through allowStatsState.
 */
package compose.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import compose.components.WizardScope

internal class EndUserAgreementStepContent(private val allowStatsState: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: WizardScope) {
        EndUserAgreementStep(scope, allowStatsValue(allowStatsState), {
            setAllowStatsValue(allowStatsState, it)
        })
    }
}
