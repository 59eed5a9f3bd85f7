/*
 * Renders the installed tools inside a collapsible column. Each local entry becomes an OnlineTool
 * row with an uninstall handler and a launch action, and a spacer follows when the available group
 * is also shown. The OS integration is read once from the composition local and shared by every
 * launch action. The launching and launched callbacks are handed to each action unchanged.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.layout.CollapsibleColumnScope

class OnlineToolsGroup(
    private val onlineTools: List<ApplicationManagerModelLocalEntryModel>,
    private val uninstallingToolState: MutableState<ToolUninstallInfo?>,
    private val availableGroupVisible: Boolean,
    private val onToolLaunching: () -> Unit,
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val onToolLaunched: () -> Unit,
) : @Composable (CollapsibleColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: CollapsibleColumnScope) {
        val osIntegrationManager = LocalOsIntegration.current
        // An empty list renders no rows, but the spacer can still appear.
        for (model in onlineTools) {
            // Keying by application type and channel keeps each row's remembered state tied to the
            // same tool when the list changes order or size. Two channels of one application still
            // get distinct keys.
            key(ApplicationIdAndChannel(model.feedItem.applicationType, model.channelId)) {
                // Each individual installed tool
                OnlineTool(
                    model = model,
                    onUninstalling = remember(uninstallingToolState) { ShowUninstallToolDialog(uninstallingToolState) },
                    onClick =
                        OnlineToolLaunchAction(
                            onToolLaunching = onToolLaunching,
                            applicationManager = applicationManager,
                            statisticsManager = statisticsManager,
                            toolEntryModel = model,
                            osIntegrationManager = osIntegrationManager,
                            onToolLaunched = onToolLaunched,
                        ),
                )
            }
        }
        if (availableGroupVisible) {
            // Spacer between local tools and remote tools Group
            ToolsGroupSpacer()
        }
    }
}
