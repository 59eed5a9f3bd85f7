package compose.views.tools.installed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localStatisticsManager

import components.layout.View

import compose.components.WhatsNew
import compose.views.tools.installed.components.ToolUpdateFooter

import navigation.localNavigator

@Composable
fun WhatsNew(
    toolVersion: ApplicationManagerModelRemoteFeedItem,
    idAndChannel: ApplicationIdAndChannel,
    isDetected: Boolean = false,
    installedViaLink: Boolean = false,
) {
    val navigator = localNavigator.current
    val statisticsManager = localStatisticsManager.current
    val state by localApplicationManager.current.state.collectAsState()

    val tool = if (isDetected) {
        state.manual
    } else if (installedViaLink) {
        state.auto
    } else {
        state.local
    }.first { it.feedItem.applicationType == idAndChannel.applicationId && it.channelId == idAndChannel.channelId }

    View(
        isInstalled = tool.defaultUpdate != null,
        footer = {
            ToolUpdateFooter(model = tool, showSkipButton = toolVersion.build != tool.defaultUpdate?.build, onSkipClick = {
                statisticsManager.whatsNew(
                    EventAction.skip,
                    EventGenerator.mouse,
                    toolVersion
                )
                navigator.back()
            }, onOkClick = {
                statisticsManager.whatsNew(
                    EventAction.update,
                    EventGenerator.mouse,
                    toolVersion
                )
            })
        },
    ) {
        WhatsNew(toolVersion.whatsNew!!)
    }
}
