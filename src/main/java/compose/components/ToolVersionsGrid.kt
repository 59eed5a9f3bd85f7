/*
 * Shows one card per distinct build of a tool's application type found among the manager's remote
 * entries, each with an install button. Reading the manager's state flow makes the grid recompose
 * when the model changes. A click first reports the chosen build to onInstall with the mouse as
 * generator, then launches the install through the application manager.
 */
package compose.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import compose.components.decorations.SecondaryText
import jewel.Button
import jewel.unit
import kotlinx.coroutines.launch
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.BORDER_COLOR

/**
 * The builds of [tool] that the feed offers, as a grid of cards: each shows its version and build and installs it,
 * after [onInstall] was told which build and how the install was asked for. Installed builds can't be installed again.
 */
@Composable
fun ToolVersionsGrid(
    tool: ApplicationManagerModelRemoteEntryModel,
    onInstall: (RemoteFeedItem, EventGenerator) -> Unit = ToolVersionsGridNoOpInstall,
) {
    val applicationManager = LocalApplicationManager.current
    val model = applicationManager.state.collectAsState().value
    // Keeps the remote entries of the tool's application type and takes their feed items. If there
    // are none, the tool's own feed item is used, so the grid always has a card. A build listed
    // twice keeps its first item: builds A, B, A give cards A and B.
    val versions = model.remote
        .filter { it.feedItem.applicationType == tool.feedItem.applicationType }
        .map { it.feedItem }
        .ifEmpty { listOf(tool.feedItem) }
        .distinctBy { it.build }
    FlowRow(
        Modifier.padding(horizontal = APP_HORIZONTAL_PADDING, vertical = 2.unit),
        horizontalArrangement = Arrangement.spacedBy(1.unit),
        verticalArrangement = Arrangement.spacedBy(1.unit),
    ) {
        for (version in versions) {
            // A build already in installedBuilds gets a disabled, non-primary button, so this grid
            // can't install it a second time.
            val installed = version.build in tool.installedBuilds
            Column(
                Modifier.width(20.unit).border(1.unit / 8, BORDER_COLOR.current, RoundedCornerShape(0.5.unit)).padding(1.5.unit)
            ) {
                Text(version.name)
                SecondaryText(version.build)
                Spacer(Modifier.height(1.unit))
                Button(
                    version.displayVersion,
                    {
                        // The callback gets a new RemoteFeedItem copied field by field from the
                        // feed item.
                        val item = RemoteFeedItem(version.applicationType, version.name, version.version, version.build, version.iconUrl, whatsNew = version.whatsNew)
                        onInstall(item, EventGenerator.mouse)
                        // The install runs only after onInstall has returned. It is given the type
                        // and build, not the item.
                        applicationManager.launch { GridItemInstallAction(applicationManager, version.applicationType, version.build).install() }
                    },
                    enabled = !installed,
                    primary = !installed,
                )
            }
        }
    }
}
