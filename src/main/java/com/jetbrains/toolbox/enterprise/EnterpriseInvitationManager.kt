package com.jetbrains.toolbox.enterprise

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.Signal

/**
 * Handles invitations to an organization: links that suggest a configuration to the user.
 */
interface EnterpriseInvitationManager {
    /** Fired with a configuration the user is asked to accept. */
    val candidateUserConfig: Signal<ToolboxEnterpriseMachineConfigSuggestion>

    /** What the manager shows at the bottom of the window, if anything. */
    val popup: (@Composable () -> Unit)?

    /** Fired when [popup] changed. */
    val popupChanged: Signal<Unit>
}
