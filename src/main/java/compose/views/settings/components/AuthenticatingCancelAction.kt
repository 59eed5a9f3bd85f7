/*
 * Click callback that cancels the provider's login first and then, when one is given, runs
 * onLoginCancel after the cancellation.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider

class AuthenticatingCancelAction(private val jba: JetBrainsAccountProvider, 
                                 private val onLoginCancel: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        jba.cancelLogin()
        if (onLoginCancel != null) {
            onLoginCancel()
        }
    }
}
