package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

import kotlinx.coroutines.flow.update

internal class ToolsSettingsToggle(
    private val settingsManager: SettingsManager,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        settingsManager.settings.update {
            // Stored as a numeric mode: 2 when enabled, 1 otherwise
            it.copy(
                mode = if (enabled)
                    2
                else
                    1
            )
        }
    }
}
