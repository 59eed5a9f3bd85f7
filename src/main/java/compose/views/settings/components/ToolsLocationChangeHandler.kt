/*
 * Hands a new tools install location to the application manager in a coroutine launched on it, so
 * invoke returns without waiting for the update.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.ApplicationManager

import kotlinx.coroutines.launch

internal class ToolsLocationChangeHandler(
    private val applicationManager: ApplicationManager,
) : (String) -> Unit {
    override fun invoke(newLocation: String) {
        applicationManager.launch {
            applicationManager.updateToolsInstallLocation(newLocation)
        }
    }
}
