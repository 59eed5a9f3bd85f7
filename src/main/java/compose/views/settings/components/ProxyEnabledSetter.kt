/*
 * Turns a Boolean callback into a settings write. Each call atomically swaps in a settings copy
 * whose proxy gets both the construction-time type and the new enabled flag.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ProxyType

import kotlinx.coroutines.flow.update

internal class ProxyEnabledSetter(
    private val settingsManager: SettingsManager,
    private val proxyType: ProxyType
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = settingsManager.settings.update { settings ->
        settings.copy(proxy = settings.proxy.copy(type = proxyType, enabled = enabled))
    }
}
