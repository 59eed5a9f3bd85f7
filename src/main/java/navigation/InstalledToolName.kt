/*
 * Looks up an installed tool whose application type and channel id both match the screen's, and
 * returns the first match's name.
 */
package navigation

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

/**
 * The name of the installed tool that [screen] shows the settings of, or "" while it is not in [tools].
 */
internal fun installedToolName(tools: List<ApplicationManagerModelLocalEntryModel>, screen: Screen.InstalledToolSettings): String {
    // A tool of the right type on another channel does not match.
    return tools.find {
        it.feedItem.applicationType == screen.idAndChannel.applicationId && it.channelId == screen.idAndChannel.channelId
    }?.name ?: ""
}
