/*
 * Sets the shell scripts enabled flag in the shared settings state. It rebuilds the nested record
 * and retries compareAndSet until no other writer changed the value between the read and the
 * write.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

internal class ShellScriptsEnabledSetter(private val settingsManager: SettingsManager) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        val settings = settingsManager.settings
        while (true) {
            val prevValue = settings.value
            val newValue = prevValue.copy(
                shellScripts = prevValue.shellScripts.copy(enabled = enabled)
            )
            if (settings.compareAndSet(prevValue, newValue)) break
        }
    }
}
