/*
 * Turns a ProxyType callback into a settings write. Each call atomically swaps in a settings copy
 * with only the proxy type replaced, so the enabled flag and other proxy fields keep their values.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ProxyType

import kotlinx.coroutines.flow.update

internal class ProxyTypeSetter(private val settingsManager: SettingsManager) :
    (ProxyType) -> Unit {
    override fun invoke(type: ProxyType) = settingsManager.settings.update { settings ->
        settings.copy(proxy = settings.proxy.copy(type = type))
    }
}
