/*
 * A function object that receives the new run-at-start flag. It starts a coroutine on the
 * application manager, which saves the tool's channel settings under its application type and
 * channel id with only runAtStartEnabled changed.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings
import kotlinx.coroutines.launch

internal class RunAtStartChangeHandler(
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel
) :
    (Boolean) -> Unit {

    override fun invoke(enable: Boolean) {
        // The tool's fields are read inside the coroutine, so they reflect the tool when the
        // coroutine runs.
        applicationManager.launch {
            val toolType = tool.feedItem.applicationType
            val channelId = tool.channelId
            val oldSettings = tool.settings
            // copy keeps every other setting; with no settings yet, new ones are created holding
            // only this flag.
            val newSettings = oldSettings?.copy(runAtStartEnabled = enable) ?: ChannelSettings(runAtStartEnabled = enable)
            applicationManager.saveChannelSettings(toolType, channelId, newSettings)
        }
    }
}
