/*
 * Subscribes a CandidateConfigCollector to the enterprise invite manager's candidateUserConfig and
 * returns the resulting Subscription. The collector waits until the current screen allows
 * navigation, then opens the proposal screen.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion

internal class CandidateConfigEffect(
    private val window: ToolboxWindow
) : (DisposableEffectScope) -> Subscription<ToolboxEnterpriseMachineConfigSuggestion> {
    override fun invoke(scope: DisposableEffectScope): Subscription<ToolboxEnterpriseMachineConfigSuggestion> {
        // Navigate to the enterprise config proposal for each suggested config
        return window.enterpriseInviteManager.candidateUserConfig.invoke(
            CandidateConfigCollector(window))
    }

}
