package com.jetbrains.toolbox.enterprise

import androidx.compose.runtime.Composable
import com.jetbrains.tbe.config.machine.TbeMachineConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * The configuration of the organization (its server) that manages this machine.
 */
interface EnterpriseConfigManager : CoroutineScope {
    /** The configuration in force, or null when no organization manages the machine. */
    val solidConfig: StateFlow<TbeMachineConfig?>

    /** The configuration was put in place by an administrator of the machine (the user can't leave it). */
    val hasAdminLevelConfig: Boolean

    /** What the manager shows at the bottom of the window, if anything. */
    val popup: (@Composable () -> Unit)?

    /** Puts in force the configuration that a link suggested. */
    suspend fun acceptConfigFromLink(suggestion: ToolboxEnterpriseMachineConfigSuggestion)

    /** Removes the configuration the user accepted. */
    suspend fun leaveOrganization()
}
