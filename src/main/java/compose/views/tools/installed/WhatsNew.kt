/*
 * Shows the what's-new content of one tool version and finds the matching installed tool in the
 * application manager state. When that tool has a default update, it adds an update footer. Skip
 * and update clicks are both reported to the statistics manager, and skip also navigates back.
 */
package compose.views.tools.installed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import components.layout.View

import compose.components.WhatsNew
import compose.views.tools.installed.components.ToolUpdateFooter

import navigation.LocalNavigator

@Composable
fun WhatsNew(
    toolVersion: ApplicationManagerModelRemoteFeedItem,
    idAndChannel: ApplicationIdAndChannel,
    isDetected: Boolean = false,
    installedViaLink: Boolean = false,
) {
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    // collectAsState triggers recomposition on every state change, so the tool lookup below runs
    // again each time.
    val state by LocalApplicationManager.current.state.collectAsState()

    // isDetected is checked before installedViaLink. The first call throws if no entry matches
    // both the application type and the channel.
    val tool = (if (isDetected) {
        state.manual
    } else if (installedViaLink) {
        state.auto
    } else {
        state.local
    }).first { it.feedItem.applicationType == idAndChannel.applicationId && it.channelId == idAndChannel.channelId }

    // The skip button shows only when the displayed build differs from the default update's build.
    View(
        footerVisible = tool.defaultUpdate != null,
        footerContent = {
            ToolUpdateFooter(model = tool, showSkipButton = toolVersion.build != tool.defaultUpdate?.build, onSkipping = {
                statisticsManager.whatsNew(
                    EventAction.skip,
                    EventGenerator.mouse,
                    toolVersion
                )
                navigator.back()
            }, onUpdating = {
                statisticsManager.whatsNew(
                    EventAction.update,
                    EventGenerator.mouse,
                    toolVersion
                )
            })
        },
    ) {
        // The double-bang throws if this feed item has no whatsNew value.
        WhatsNew(toolVersion.whatsNew!!)
    }
}
