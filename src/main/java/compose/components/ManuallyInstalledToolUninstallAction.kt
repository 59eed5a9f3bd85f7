/*
 * A no-argument callback that packs the entry's name, application type and channel into a
 * ToolUninstallInfo and hands it to onUninstalling. Nothing is uninstalled here.
 */
package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal class ManuallyInstalledToolUninstallAction(
    private val onUninstalling: (ToolUninstallInfo) -> Unit,
    private val entry: ApplicationManagerModelLocalEntryModel,
) : () -> Unit {
    override operator fun invoke() {
        onUninstalling(
            ToolUninstallInfo(
                name = entry.feedItem.name,
                applicationType = entry.feedItem.applicationType,
                channelId = entry.channelId
            )
        )
    }
}
