/*
 * Hides one project when invoked, by replacing the settings flow value with the result of
 * markProjectHidden for that project's full path.
 */
package compose.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.SelfSettings
import kotlinx.coroutines.flow.update

internal class HideProjectAction(
    private val settingsManager: SettingsManager,
    private val entry: ApplicationManagerModelProjectEntry,
) : () -> Unit {
    override fun invoke() {
        settingsManager.settings.update {
            // The flag is always true, so repeated calls keep the project hidden and never unhide
            // it.
            it.markProjectHidden(entry.project.fullPath, true)
        }
    }
}
