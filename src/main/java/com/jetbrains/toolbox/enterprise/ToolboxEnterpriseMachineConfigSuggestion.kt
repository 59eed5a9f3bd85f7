package com.jetbrains.toolbox.enterprise

import com.jetbrains.tbe.config.machine.TbeMachineConfig

/**
 * A configuration of an organization that a link suggested, to be accepted by the user.
 */
data class ToolboxEnterpriseMachineConfigSuggestion(val config: TbeMachineConfig)
