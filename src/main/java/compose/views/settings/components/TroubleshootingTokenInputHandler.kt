/*
 * Handles an entered token by storing it as the input text. If the token isn't blank, it shows a
 * loader while the account provider checks it in a coroutine. It then either flags an error or
 * clears the text and ends troubleshooting.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import kotlinx.coroutines.launch

class TroubleshootingTokenInputHandler(
    private val jba: JetBrainsAccountProvider,
    private val errorState: MutableState<Boolean>,
    private val textState: MutableState<String>,
    private val loaderState: MutableState<Boolean>,
    private val onTroubleshootEnd: () -> Unit
) : Function1<String, Unit> {

    override fun invoke(token: String) {
        setError(errorState, false)
        setText(textState, token)
        // A blank token only resets the error and the text; no check runs and the loader stays as
        // it was.
        if (token.isNotBlank()) {
            setLoading(loaderState, true)
            this.jba.launch {
                jba.tryHandleIDEToken(
                    token
                ).apply {
                    // The error flag is the negation of the provider's result, so the check below
                    // passes only when the token was accepted.
                    setError(errorState, !this)
                }
                setLoading(loaderState, false)
                if (!hasError(errorState)) {
                    setText(textState, "")
                    onTroubleshootEnd()
                }
                Unit
            }
        }
    }

}
