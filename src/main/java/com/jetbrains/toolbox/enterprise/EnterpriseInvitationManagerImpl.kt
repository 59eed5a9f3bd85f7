/*
 * Turns invitation links into configuration suggestions. handleInvitationLink launches
 * resolveInvitationLink in the manager's own scope, which extracts the code, fetches the
 * organization's MachineConfigJson from the server and converts it. On failure the code is stored
 * in failedInvitation and popupChanged fires so the window rebuilds popup. On success any failure
 * is cleared, and the suggestion is fired on candidateUserConfig once something subscribes. The
 * popup's Close button clears the failure through the same setter.
 */
package com.jetbrains.toolbox.enterprise

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ServerRequests
import com.jetbrains.toolbox.Signal
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.emit
import components.layout.defaultViewFooterPaddings
import java.net.URI
import java.net.URLEncoder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import jewel.Button
import jewel.unit
import org.tinylog.kotlin.Logger
import unnamed.DIALOG_BACKGROUND
import unnamed.WARNING_TEXT_COLOR

/**
 * Invitations to an organization: an invitation link (or its code) is resolved at [serverUrl]
 * ([INVITATIONS_PATH]`<code>`) to the organization's configuration, which [candidateUserConfig] suggests to the user
 * once someone listens (the window). An invitation that can't be resolved is told in [popup].
 */
class EnterpriseInvitationManagerImpl(
    private val serverUrl: String,
) : EnterpriseInvitationManager, CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    override val candidateUserConfig = Signal<ToolboxEnterpriseMachineConfigSuggestion>(this)

    override val popupChanged = Signal<Unit>(this)

    /** The invitation that could not be resolved, shown in [popup]. */
    @Volatile
    private var failedInvitation: String? = null

    /**
     * Built anew on each read from the current failedInvitation, so a caller must read popup again
     * after popupChanged to see the change; it is null while nothing has failed.
     */
    override val popup: (@Composable () -> Unit)?
        get() = failedInvitation?.let { code -> { InvitationFailedMessage(code) } }

    /** Resolves the invitation [link] in the background and suggests its configuration. */
    fun handleInvitationLink(link: String): Job = launch { resolveInvitationLink(link) }

    /**
     * Resolves the invitation [link] (an address ending with the invitation's code, or the code) and suggests its
     * configuration; returns the suggestion, or null when the invitation could not be resolved.
     */
    suspend fun resolveInvitationLink(link: String): ToolboxEnterpriseMachineConfigSuggestion? {
        val code = invitationCode(link)
        val suggestion = try {
            // The code is form-encoded before being appended, so a code "a b" is requested as
            // "/org/invitations/a+b".
            val uri = ServerRequests.resolve(serverUrl, INVITATIONS_PATH + URLEncoder.encode(code, Charsets.UTF_8))
            ToolboxEnterpriseMachineConfigSuggestion(ServerRequests.get(uri, MachineConfigJson.serializer()).toConfig())
        } catch (e: CancellationException) {
            throw e
        } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
            Logger.warn(e) { "Cannot resolve the invitation $code" }
            setFailedInvitation(code)
            return null
        }
        // A success clears an earlier failure popup even when that failure was for a different
        // code.
        setFailedInvitation(null)
        // the window subscribes once it shows; the suggestion waits for it
        while (!candidateUserConfig.hasSubscribers) delay(SUBSCRIBER_POLL_MILLIS)
        candidateUserConfig.fire(suggestion)
        return suggestion
    }

    private fun setFailedInvitation(code: String?) {
        // Emits only on a real change, so repeated failures of the same code or repeated clears
        // trigger no extra redraws.
        if (failedInvitation == code) return
        failedInvitation = code
        popupChanged.emit()
    }

    private fun invitationCode(link: String): String {
        val path = runCatching { URI(link.trim()).path }.getOrNull()?.takeIf { it.isNotEmpty() } ?: link.trim()
        return path.trimEnd('/').substringAfterLast('/')
    }

    @Composable
    private fun InvitationFailedMessage(code: String) {
        val i18n = LocalI18n.current
        Column(
            modifier = Modifier.fillMaxWidth().background(DIALOG_BACKGROUND.current).padding(defaultViewFooterPaddings),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                i18n.tr("The invitation {0} could not be opened. Ask the organization for a new link.", code),
                color = WARNING_TEXT_COLOR.current,
                style = MaterialTheme.typography.body2,
            )
            Spacer(Modifier.height(1.unit))
            // Closing clears the failure, and the emit inside the setter lets the window remove
            // the popup.
            Button(i18n.tr("Close"), { setFailedInvitation(null) })
        }
    }

    companion object {
        const val INVITATIONS_PATH = "/org/invitations/"
        private const val SUBSCRIBER_POLL_MILLIS = 200L
    }
}
