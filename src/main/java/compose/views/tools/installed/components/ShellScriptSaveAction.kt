/*
 * Saves a new shell script for one tool and works as a (String) -> Unit callback, such as an
 * input's onValueChange. Each call launches a coroutine on the application manager. It copies the
 * tool's current channel settings with the new script, or creates fresh settings when there are
 * none. It then saves them under the tool's application type and channel id.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings
import kotlinx.coroutines.launch

internal class ShellScriptSaveAction(
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel,
) : (String) -> Unit {

    override fun invoke(shellScript: String) {
        applicationManager.launch {
            val settings = tool.settings
            val newSettings = (
                settings?.copy(shellScript = shellScript)
                    ?: ChannelSettings(shellScript = shellScript)
                )
            applicationManager.saveChannelSettings(
                toolType = tool.feedItem.applicationType,
                channelId = tool.channelId,
                settings = newSettings,
            )
        }
    }
}
