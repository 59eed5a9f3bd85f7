package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import kotlinx.coroutines.flow.first
import navigation.Screen

internal class CandidateConfigCollector(
    private val window: ToolboxWindow
) : suspend (ToolboxEnterpriseMachineConfigSuggestion) -> Unit {

    override suspend operator fun invoke(configSuggestion: ToolboxEnterpriseMachineConfigSuggestion) {
        // the onboarding and the agreement keep the window until they are done
        window.navigator.current.first { it.allowNavigation }
        window.navigator.navigate(Screen.ProposeEnterpriseConfig(configSuggestion))
    }
}
