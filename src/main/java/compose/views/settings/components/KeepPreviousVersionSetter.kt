/*
 * Turns a boolean toggle into a settings write. When enabled, channelHistory is set to 2;
 * otherwise it is set to 1. All other settings fields keep their values.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

import kotlinx.coroutines.flow.update

internal class KeepPreviousVersionSetter(
    private val settingsManager: SettingsManager,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // update re-runs the lambda if another writer changes the flow between its read and its
        // write, so the lambda must only build the copy and have no side effects.
        settingsManager.settings.update {
            // Keeps two builds (one to roll back to) when enabled, 1 otherwise
            it.copy(
                channelHistory = if (enabled)
                    2
                else
                    1
            )
        }
    }
}
