/*
 * Writes edited proxy host text into the shared settings flow, copying only the proxy sub-object
 * so all other settings stay unchanged.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

class ProxyHostChangeHandler(private val settingsManager: SettingsManager) :
    Function1<String, Unit> {
    override fun `invoke`(value: String) {
        settingsManager.settings.update {
            it.copy(
                proxy = it.proxy.copy(host = value)
            )
        }
    }
}
