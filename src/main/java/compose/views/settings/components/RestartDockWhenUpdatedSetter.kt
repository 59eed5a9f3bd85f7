/*
 * Sets tools.restartDockWhenUpdated in the settings with an explicit compare-and-set loop. The
 * loop reads the value, copies it with the new flag, and tries to swap it in.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

internal class RestartDockWhenUpdatedSetter(private val settingsManager: SettingsManager) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        val settings = settingsManager.settings
        while (true) {
            val prevValue = settings.value
            val newValue = prevValue.copy(
                tools = prevValue.tools.copy(restartDockWhenUpdated = enabled)
            )
            // compareAndSet fails if the value changed after it was read. The copy is then rebuilt
            // from the fresh value, so no concurrent edit is overwritten.
            if (settings.compareAndSet(prevValue, newValue)) break
        }
    }
}
