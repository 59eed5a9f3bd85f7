/*
 * Shows every other installable version of a tool in an unpadded, non-scrolling view. It records
 * an analytics event for each install started from the grid.
 */
package compose.views.tools.installed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import components.layout.View
import compose.components.ToolVersionsGrid
import jewel.unit

/**
 * The other versions of [tool] that can be installed, as a grid.
 */
@Composable
fun OtherVersions(tool: ApplicationManagerModelRemoteEntryModel) {
    val statisticsManager = LocalStatisticsManager.current

    View(contentPaddings = PaddingValues(0.unit), contentScrollable = false) {
        // The event combines the install action, the chosen feed item's tool type and build, the
        // generator passed by the grid, and the tool versions source.
        ToolVersionsGrid(tool) { feedItem, generator ->
            statisticsManager.event(
                Counters.UI.AvailableTools,
                EventAction.install + EventData.Tool(feedItem.applicationType) + EventData.Build(feedItem.build) + generator + EventSource.toolVersions
            )
        }
    }
}
