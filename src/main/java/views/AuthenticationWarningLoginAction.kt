/*
 * Collapses the warning by clearing the shared flag, then starts login in a coroutine launched on
 * the account provider's scope, so the click returns without waiting.
 */
package views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import kotlinx.coroutines.launch

internal class AuthenticationWarningLoginAction(
    private val jba: JetBrainsAccountProvider,
    private val expandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        expandedState.value = false
        jba.launch { jba.initiateLogin() }
    }
}
