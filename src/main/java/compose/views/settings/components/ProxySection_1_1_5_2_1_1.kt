package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

internal class ProxySection_1_1_5_2_1_1 (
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
