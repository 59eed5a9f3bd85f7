package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import navigation.Screen

internal class CandidateConfigCollector(
    private val window: ToolboxWindow
) : suspend (ToolboxEnterpriseMachineConfigSuggestion) -> Unit {

    override suspend operator fun invoke(configSuggestion: ToolboxEnterpriseMachineConfigSuggestion) {
        window.navigator.navigate(Screen.ProposeEnterpriseConfig(configSuggestion))
    }
}
