/*
 * Stores a typed proxy user name by atomically updating the settings flow. It copies the nested
 * proxy and auth records and passes the value as the first parameter of auth's copy.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

internal class ProxyUserChangeHandler (
    private val settingsManager: SettingsManager
): (String) -> Unit {
    override fun invoke(value: String) {
        settingsManager.settings.update { settings ->
            settings.copy(
                proxy = settings.proxy.copy(
                    auth = settings.proxy.auth.copy(value)
                )
            )
        }
    }
}
