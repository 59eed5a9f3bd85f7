package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.analytics.SelectedItem
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.navigation.Navigator

import kotlinx.coroutines.launch

import navigation.Screen

internal class InstalledToolMenuHandler(
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator,
    private val entry: ApplicationManagerModelLocalEntryModel,
    private val onUninstalling: (ToolUninstallInfo) -> Unit,
    private val event: Counters.UI,
    private val eventData: EventData,
) : (String) -> Unit {

    override fun invoke(command: String) {
        when (command) {
            commandStrings[3] -> applicationManager.launch {
                entry.run {
                    runAction(applicationManager = applicationManager)
                }
            }
            commandStrings[6] -> applicationManager.launch {
                entry.run {
                    applicationManager.openInstallationFolder(feedItem.applicationType, channelId)
                }
            }
            commandStrings[7] -> applicationManager.launch {
                entry.run {
                    applicationManager.cancelApplicationOperation(feedItem.applicationType, channelId)
                }
            }
            commandStrings[1] -> applicationManager.launch {
                entry.run {
                    applicationManager.rollbackApplication(feedItem.applicationType, channelId)
                }
            }
            commandStrings[0] -> applicationManager.launch {
                entry.run {
                    applicationManager.downgradeApplication(feedItem.applicationType, channelId)
                }
            }
            commandStrings[10] -> applicationManager.launch {
                entry.run {
                    applicationManager.updateApplication(feedItem.applicationType, channelId)
                }
            }
            commandStrings[4] -> entry.run {
                onUninstalling(ToolUninstallInfo(feedItem.name, feedItem.applicationType, channelId))
            }
            commandStrings[5] -> {
                statisticsManager.event(
                    counter = Counters.UI.ToolSettings,
                    eventData = EventAction.open + EventGenerator.mouse,
                )
                navigator.navigate(
                    Screen.InstalledToolSettings(
                        toolId = ApplicationIdAndChannel(
                            applicationType = entry.feedItem.applicationType,
                            channelId = entry.channelId
                        ),
                        installedViaLink = entry.settings?.installedViaLink ?: false,
                    )
                )
            }
            commandStrings[9] ->  {
                statisticsManager.whatsNew(
                    action = EventAction.open,
                    generator = EventGenerator.mouse,
                    feedItem = entry.feedItem,
                    source = EventSource.toolTab,
                )
                navigator.navigate(
                    Screen.WhatsNewInInstalledTool(
                        feedItem = entry.feedItem,
                        currentChannel = ApplicationIdAndChannel(
                            applicationType = entry.feedItem.applicationType,
                            channelId = entry.channelId,
                        ),
                        isDetected = entry.isDetected,
                        installedViaLink = entry.settings?.installedViaLink ?: false,
                    )
                )
            }
            commandStrings[8] -> {
                navigator.navigate(
                    Screen.ToolVersions(
                        applicationType = entry.feedItem.applicationType,
                        toolName = entry.feedItem.name,
                    )
                )
            }
            else -> { }
        }

        SelectedItem.mapValueToEventData(command)?.also {
            statisticsManager.event(counter = event, eventData = eventData.plus(EventAction.action).plus(it))
        }
    }

    companion object {
        private val commandStrings = decodeCommandStrings()

        // Decodes the menu command identifiers: two length-prefixed segments, each with its own key
        private fun decodeCommandStrings() =
            Array(11) { "" }.let { ss ->
                var i = 0
                var s = ""
                var length = s.length
                var i2 = 9
                var i3 = -1
                var key = 124
                var secondSegment = false
                while (true) {
                    i3++
                    ss[i++] = decodeString(key, toCharArrayGuarded(s.substring(i3, i3 + i2)))
                    i3 += i2
                    if (i3 < length) {
                        i2 = s[i3].code
                    } else if (!secondSegment) {
                        s = ""
                        length = s.length
                        i2 = 9
                        i3 = -1
                        key = 97
                        secondSegment = true
                    } else {
                        break
                    }
                }
                ss
            }

        private fun toCharArrayGuarded(s: String) = s.toCharArray().apply {
            if (size < 2) {
                this[0] = (this[0].code xor 80).toChar()
            }
        }

        private fun decodeString(i: Int, cs: CharArray) =
            cs.apply {
                cs.forEachIndexed { i2, c ->
                    cs[i2] = (cs[i2].code xor (i xor when (i2 % 7) {
                        0 -> 79 // 'O'
                        1 -> 68 // 'D'
                        2 -> 89 // 'Y'
                        3 -> 106 // 'j'
                        4 -> 26
                        5 -> 88 // 'X'
                        else -> 80 // 'P'
                    })).toChar()
                }
            }
            .concatToString()
            .intern()
    }
}
