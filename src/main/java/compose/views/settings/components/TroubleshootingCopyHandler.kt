/*
 * Pointer handler for the troubleshooting text. When copyButtonHovered places the position on the
 * copy button in the latest layout, it restarts the login and copies the new login link to the
 * clipboard.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider

import components.CopyToClipboardScope

class TroubleshootingCopyHandler(private val layoutResult: MutableState<TextLayoutResult?>,
                                 private val troubleshootText: AnnotatedString, 
                                 private val jba: JetBrainsAccountProvider,
                                 private val clipboardScope: CopyToClipboardScope) : (Offset) -> Unit {
    override fun invoke(position: Offset) {
        if (copyButtonHovered(layoutResult.value, troubleshootText, position)) {
            // Any pending login is cancelled before initiateLogin(true) runs, so the copied link
            // comes from the new attempt.
            jba.cancelLogin()
            val loginLink = jba.initiateLogin(true)
            clipboardScope.copy(loginLink)
        }
    }
}
