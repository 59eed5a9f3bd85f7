/*
 * Stores a new shell scripts location in the shared settings. It copies the nested record and
 * repeats compareAndSet until it succeeds against the value just read, so concurrent changes to
 * other fields are kept.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

internal class ShellScriptsLocationSetter(private val settingsManager: SettingsManager) : (String) -> Unit {

    override fun invoke(location: String) {
        val settings = settingsManager.settings
        while (true) {
            val prevValue = settings.value
            val newValue = prevValue.copy(
                shellScripts =
                prevValue.shellScripts.copy(
                    location = location
                )
            )
            if (settings.compareAndSet(prevValue, newValue)) break
        }
    }
}
