/*
 * Handles password edits. The text is first stored in the shared MutableState, so the input
 * redraws with it, and then the same value is passed to the settings manager's setProxyPassword.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.SettingsManager

internal class ProxyPasswordChangeHandler (
    private val settingsManager: SettingsManager,
    private val savedPassword: MutableState<String>
): (String) -> Unit {
    override fun invoke(password: String) {
        savedPassword.value = password
        settingsManager.setProxyPassword(
            password = password
        )
    }
}
