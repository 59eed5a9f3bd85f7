/*
 * Renders one InstalledTool row per automatically installed entry, then a spacer if the online or
 * available group follows. Each row keys its state by application type and channel, so the
 * resettable launch flag stays with its tool when the list reorders. A click reports
 * onToolLaunching, tries to open the tool, and only on a true result records the launch statistic,
 * marks the row launched and reports onToolLaunched.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.decorations.RESETTABLE_STATE_TIMEOUT
import compose.components.decorations.rememberResettableState
import compose.components.layout.CollapsibleColumnScope

/**
 * Emits installed tools and the divider before online or available groups.
 */
@Composable
internal fun CollapsibleColumnScope.InstalledToolsContent(
    automaticallyInstalledTools: List<ApplicationManagerModelLocalEntryModel>,
    onlineGroupVisible: Boolean,
    availableGroupVisible: Boolean,
    model: ModelJson,
    uninstallingToolState: MutableState<ToolUninstallInfo?>,
    onToolLaunching: () -> Unit,
    applicationManager: ApplicationManager,
    statisticsManager: StatisticsManager,
    onToolLaunched: () -> Unit
) {
    automaticallyInstalledTools.forEach { entry ->
        key(ApplicationIdAndChannel(entry.feedItem.applicationType, entry.channelId)) {
            // Resets itself back to false after 3000 ms
            val toolLaunched = rememberResettableState(false, RESETTABLE_STATE_TIMEOUT)
            // Matches on application type only, so a remote entry for another channel of the same
            // tool still sets this flag.
            val hasActiveUpdates =
                model.remote.any { it.feedItem.applicationType == entry.feedItem.applicationType }

            InstalledTool(
                entry = entry,
                isUpdating = false,
                hasUpdateError = false,
                hasActiveUpdates = hasActiveUpdates,
                isActionHappening = toolLaunched.value,
                isCollapseAnimationRunning = true,
                onClick = {
                    onToolLaunching()
                    onlyCatching {
                        applicationManager.openTool(entry)
                    }.onFailure {
                        // Failure is only logged, and onToolLaunched is skipped even though
                        // onToolLaunching has already run.
                        log.error(it) { "Failed to open the tool! $it" }
                    }.onSuccess {
                        // A false result gives no statistic, no launched flag and no
                        // onToolLaunched callback.
                        if (it) {
                            statisticsManager.fireLaunchButtonClicked(entry.feedItem.id)
                            toolLaunched.value = true
                            onToolLaunched()
                        }
                    }
                },
                onUninstallClicked = remember(uninstallingToolState) {
                    { info: ToolUninstallInfo ->
                        uninstallingToolState.value = info
                    }
                }
            )
        }
    }

    // The spacer appears even when the installed list is empty, as long as a following group is
    // visible.
    if (onlineGroupVisible || availableGroupVisible) {
        ToolsGroupSpacer()
    }
}
