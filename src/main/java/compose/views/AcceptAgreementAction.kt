/*
 * A wizard action that marks the end-user agreement accepted, stores the statistics choice from
 * allowStatsState in the settings flow, then moves the wizard forward.
 */
package compose.views

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.EndUserAgreementManager
import com.jetbrains.toolbox.SettingsManager

import compose.components.WizardScope

import kotlinx.coroutines.flow.update

internal class AcceptAgreementAction(private val endUserAgreementManager: EndUserAgreementManager, private val settingsManager: SettingsManager, private val allowStatsState: MutableState<Boolean>) : (WizardScope) -> Unit {
    override fun invoke(scope: WizardScope) {
        endUserAgreementManager.accepted = true
        // Replaces the current settings with a copy in which only the statistics part changes.
        settingsManager.settings.update {
            it.copy(
                statistics = it.statistics.copy(
                    allowStatsValue(allowStatsState)
                )
            )
        }
        scope.goForward()
    }
}
