/*
 * Renders the proxy login row. A user input is bound to settings.proxy.auth.user, and a password
 * input shows a value the caller holds; weights of 0.475 on each side of a 0.05 spacer fill the
 * row.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.components.form.Field
import jewel.Input
import org.xnap.commons.i18n.I18n

// The proxy user and password; the password is kept apart from the settings.
@Composable
internal fun AuthContent(
    i18n: I18n,
    settings: SelfSettings,
    settingsManager: SettingsManager,
    password: String,
    onPasswordChange: (String) -> Unit,
) {
    // ProxyAuthLabel(i18n) is constructed and then invoked to produce the label content.
    Field(label = { ProxyAuthLabel(i18n)() }) {
        Input(
            value = settings.proxy.auth.user,
            onValueChange = ProxyUserChangeHandler(settingsManager),
            placeholder = i18n.tr("Login"),
            modifier = Modifier.weight(0.475f)
        )
        Spacer(modifier = Modifier.weight(0.05f))
        // Each keystroke goes to the caller's callback, which drives the shown value, and also to
        // setProxyPassword.
        Input(
            value = password,
            onValueChange = { value ->
                onPasswordChange(value)
                settingsManager.setProxyPassword(password = value)
            },
            placeholder = i18n.tr("Password"),
            modifier = Modifier.weight(0.475f)
        )
    }
}
