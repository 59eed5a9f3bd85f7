/*
 * Hides the connect-service dialog, then cancels the account provider's login.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.accounts.SpaceAccountProvider

/**
 * Implementing () -> Unit lets an instance be passed directly as a no-argument callback.
 */
class CancelLoginAction(
    private val provider: SpaceAccountProvider,
    private val connectServiceDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        connectServiceDialogState.value = false
        provider.cancelLogin()
    }
}
