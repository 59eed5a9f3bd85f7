/*
 * Shows an available tool as two tabs, an overview and a versions grid, inside a View whose
 * install footer appears only on the first tab while the tool's feed build is not installed.
 * Application manager state is collected so that a matching local entry's progress can hide the
 * footer, and each install click and tab change sends an analytics event. On first composition the
 * tool's freshness is set to Explored when it has no installed builds.
 */
package compose.views.tools.available

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.analytics.Tab
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.Freshness
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import components.layout.View
import compose.components.TabSwitch
import compose.components.TabSwitchItemTitleImpl
import compose.components.ToolVersionsGrid
import compose.views.tools.available.components.ToolInstallFooter
import compose.views.tools.available.components.ToolOverview
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING

private val tabStrings = arrayOf("", "")

@Composable
fun Overview(
    tool: ApplicationManagerModelRemoteEntryModel,
) {
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val storageManager = LocalStorageManager.current
    val applicationManager = LocalApplicationManager.current

    // Keyed by application type plus name, so each tool keeps its own selected tab across
    // recreation instead of sharing one saved index.
    var selectedTab by rememberSaveable("${tool.feedItem.applicationType}${tool.feedItem.name}") { mutableStateOf(0) }
    val appManagerState by applicationManager.state.collectAsState()
    val localEntry = appManagerState.matchLocalEntry(tool)

    // Null both when no local entry matches and when the matched entry has no progress.
    val progress = localEntry?.progress

    // Recomputed when progress changes or, for an online tool, when its installed build count
    // changes; offline the second key stays -1, so count changes alone do not refresh it. Example:
    // a non-null progress gives false, so the footer stays visible on tab 0 even if the feed build
    // is listed as installed.
    val isInstalled = remember(progress, if (tool.isOnline) tool.installedBuilds.size else -1) {
        mutableStateOf(progress == null && tool.installedBuilds.contains(tool.feedItem.build))
    }

    View(
        footerVisible = selectedTab == 0 && !isInstalled.value,
        footerContent = {
            ToolInstallFooter(
                tool,
                onInstallEvent = {
                    statisticsManager.event(
                        Counters.UI.AvailableTools,
                        EventAction.install + EventGenerator.mouse + EventSource.toolOverview + EventData.Tool(tool.feedItem.applicationType) + EventData.Build(tool.feedItem.build),
                    )
                }
            )
        },
        contentPaddings = PaddingValues(0.unit),
        contentScrollable = false,
    ) {
        // The versions tab is enabled only for tools that are not online.
        val displayOtherVersion = !tool.isOnline

        TabSwitch(
            items = listOf(
                TabSwitchItemTitleImpl(i18n.tr(tabStrings[1])) {
                    ToolOverview(tool, Modifier.padding(horizontal = APP_HORIZONTAL_PADDING))
                },
                TabSwitchItemTitleImpl(i18n.tr(tabStrings[0]), enabled = displayOtherVersion) {
                    // Renders nothing for online tools, so the grid is built only when the tab is
                    // enabled.
                    if (!displayOtherVersion) {
                        return@TabSwitchItemTitleImpl
                    }

                    ToolVersionsGrid(tool) {  feedItem, generator ->
                        statisticsManager.event(
                            Counters.UI.AvailableTools,
                            EventAction.install + EventData.Tool(feedItem.applicationType) + EventData.Build(feedItem.build) + generator + EventSource.toolVersions
                        )
                    }
                }
            ),
            selectedItemIndex = selectedTab,
            onItemSelected = { index, _ ->
                selectedTab = index

                val tab = when (selectedTab) {
                    // Index 0 reports the overview tab; any other index reports versions.
                    0 -> Tab.overview
                    else -> Tab.versions
                }

                statisticsManager.event(Counters.UI.AvailableTools, EventAction.open + EventGenerator.mouse + tab)
            },
        )
    }

    // Keyed on Unit, so it runs once when this composable enters composition and not again when
    // tool changes.
    LaunchedEffect(Unit) {
        // Mark the tool as explored only while none of its builds is installed
        if (tool.installedBuilds.isEmpty()) {
            storageManager.setToolFreshness(tool.feedItem.applicationType, tool.feedItem.launched, Freshness.Explored)
        }
    }
}
