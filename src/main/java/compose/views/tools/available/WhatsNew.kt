/*
 * Shows the what's-new notes of one remote feed build in a view whose footer offers to install it.
 * It reads the application manager state, finds the remote entry for the given application id, and
 * matches a local entry for the build. The footer hides once that build is listed as installed and
 * has no progress, and an install click reports a what's-new statistics event.
 */
package compose.views.tools.available

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import compose.components.WhatsNew

import components.layout.View

import compose.views.tools.available.components.ToolInstallFooter

@Composable
fun WhatsNew(
    item: ApplicationManagerModelRemoteFeedItem,
    applicationId: String,
) {
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val managerState = applicationManager.state.collectAsState()

    // first throws NoSuchElementException if no remote entry has this application type.
    val remoteItem = managerState.value.remote.first { it.feedItem.applicationType == applicationId }
    val matchLocalTool = managerState.value.matchLocalEntry(remoteItem, item.build)

    val progress = matchLocalTool?.progress
    // Keyed on progress and installed-build count so the flag is recomputed when either changes;
    // for example, null progress with the build listed gives true.
    val alreadyInstalled = remember(progress, remoteItem.installedBuilds.size) {
        mutableStateOf(progress == null && remoteItem.installedBuilds.contains(item.build))
    }

    View(
        footerContent = {
            ToolInstallFooter(remoteItem, item, false) {
                statisticsManager.whatsNew(
                    EventAction.install,
                    EventGenerator.mouse,
                    item
                )
            }
        },
        // Busy until this build is installed and no install is in progress
        footerVisible = !alreadyInstalled.value
    ) {
        // With no whatsNew content, the lambda returns early and the body stays empty.
        WhatsNew(item.whatsNew ?: return@View)
    }
}
