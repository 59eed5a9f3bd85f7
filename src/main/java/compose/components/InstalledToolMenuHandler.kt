/*
 * Turns a menu selection for one installed tool into an action, then records an analytics event
 * for it. The menu calls the handler with a position. invoke looks up the command identifier at
 * that position in commandStrings, then dispatches on the position itself. Depending on the
 * position, it launches an application-manager operation in a coroutine, passes uninstall details
 * to onUninstalling, or navigates to a settings, what's-new or versions screen. The identifier is
 * then mapped to event data, and only a non-null mapping is reported. commandStrings is built once
 * in the companion by a segment decoder that fills eleven slots.
 */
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
) : (Int) -> Unit {

    // The menu passes the position of its command: the command ids are hidden and may not tell the items apart.
    override fun invoke(commandIndex: Int) {
        // The lookup runs before dispatch, so a position outside 0..10 throws here and nothing is
        // launched or recorded.
        val command = commandStrings[commandIndex]
        when (commandIndex) {
            // Positions 3, 6, 7, 1, 0 and 10 start their operation in applicationManager's
            // coroutine scope, so invoke returns without waiting, and the event at the end is sent
            // right away.
            3 -> applicationManager.launch {
                entry.run {
                    runAction(applicationManager)
                }
            }
            6 -> applicationManager.launch {
                entry.run {
                    applicationManager.openInstallationFolder(feedItem.applicationType, channelId)
                }
            }
            7 -> applicationManager.launch {
                entry.run {
                    applicationManager.cancelApplicationOperation(feedItem.applicationType, channelId)
                }
            }
            1 -> applicationManager.launch {
                entry.run {
                    applicationManager.rollbackApplication(feedItem.applicationType, channelId)
                }
            }
            0 -> applicationManager.launch {
                entry.run {
                    applicationManager.downgradeApplication(feedItem.applicationType, channelId)
                }
            }
            10 -> applicationManager.launch {
                entry.run {
                    applicationManager.updateApplication(feedItem.applicationType, channelId)
                }
            }
            // Uninstall is not started here: the callback receives the name, type and channel and
            // decides what happens.
            4 -> entry.run {
                onUninstalling(ToolUninstallInfo(feedItem.name, feedItem.applicationType, channelId))
            }
            // Opening settings is counted under ToolSettings as well as by the generic event at
            // the end.
            5 -> {
                statisticsManager.event(
                    counter = Counters.UI.ToolSettings,
                    map = EventAction.open + EventGenerator.mouse,
                )
                // installedViaLink falls back to false when the entry has no settings.
                navigator.navigate(
                    Screen.InstalledToolSettings(
                        idAndChannel = ApplicationIdAndChannel(
                            applicationId = entry.feedItem.applicationType,
                            channelId = entry.channelId
                        ),
                        installedViaLink = entry.settings?.installedViaLink ?: false,
                    )
                )
            }
            // The what's-new view is logged through its own statistics call, tagged with the tool
            // tab as source, before navigating.
            9 ->  {
                statisticsManager.whatsNew(
                    action = EventAction.open,
                    screen = EventGenerator.mouse,
                    versionId = entry.feedItem,
                    source = EventSource.toolTab,
                )
                navigator.navigate(
                    Screen.WhatsNewInInstalledTool(
                        toolVersion = entry.feedItem,
                        applicationIdAndChannel = ApplicationIdAndChannel(
                            applicationId = entry.feedItem.applicationType,
                            channelId = entry.channelId,
                        ),
                        isDetected = entry.isDetected,
                        installedViaLink = entry.settings?.installedViaLink ?: false,
                    )
                )
            }
            8 -> {
                navigator.navigate(
                    Screen.ToolVersions(
                        applicationId = entry.feedItem.applicationType,
                        name = entry.feedItem.name,
                    )
                )
            }
            else -> { }
        }

        // Every position, including unmatched ones, reaches here. The event is eventData plus the
        // action marker plus the mapped item, and it is skipped when the identifier maps to null.
        SelectedItem.mapValueToEventData(command)?.also {
            statisticsManager.event(counter = event, map = eventData.plus(EventAction.action).plus(it))
        }
    }

    companion object {
        /**
         * Built once when the companion is initialised and shared by all handlers.
         */
        internal val commandStrings = decodeCommandStrings()

        // Decodes the menu command identifiers: two length-prefixed segments, each with its own key
        private fun decodeCommandStrings() =
            Array(11) { "" }.let { ss ->
                var i = 0
                // Each chunk follows a one-character length prefix: i3 sits on the prefix, steps
                // past it, and i2 characters are taken. The character after a chunk gives the next
                // chunk's length, and each segment's first length is fixed at 9.
                var s = ""
                var length = s.length
                var i2 = 9
                var i3 = -1
                var key = 124
                var secondSegment = false
                if (s.isEmpty()) return@let ss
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

        /**
         * Chunks shorter than two characters get their first character XORed with 80 before the
         * common decode.
         */
        private fun toCharArrayGuarded(s: String) = s.toCharArray().apply {
            if (size < 2) {
                this[0] = (this[0].code xor 80).toChar()
            }
        }

        /**
         * The result is interned, so equal identifiers share one String instance.
         */
        private fun decodeString(i: Int, cs: CharArray) =
            cs.apply {
                // Each character is XORed with the key combined with a value picked by its
                // position modulo 7, so the mask repeats every seven characters. For example, with
                // key 124, position 9 gives 9 % 7 = 2, which picks 89, and the mask is 124 xor 89
                // = 37.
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
