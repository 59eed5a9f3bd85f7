/*
 * Handles a chosen row action for a locally installed tool entry and records it in statistics.
 * invoke receives a menu position and looks up its name in actionNames. It then runs the matching
 * operation: open the entry's full path through the OS integration, update the entry on its
 * channel, or pass uninstall details to the onUninstalling callback. Finally it sends a UI event
 * if the name maps to an event value. The companion object builds actionNames once, by unpacking
 * and XOR-decoding packed strings.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.SelectedItem
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.launch

class ManuallyInstalledToolHandler(
    private val applicationManager: ApplicationManager,
    private val onUninstalling: (ToolUninstallInfo) -> Unit,
    private val entry: ApplicationManagerModelLocalEntryModel,
    private val osIntegration: OSIntegrationManager,
    private val statisticsManager: StatisticsManager,
    private val event: Counters.UI,
    private val eventData: EventData,
) :
    (Int) -> Unit {
    // The menu passes the position of its action: the action ids are hidden and may not tell the items apart.
    override fun invoke(actionIndex: Int) {
        // This lookup comes before the when, so a position outside 0..3 throws here and nothing
        // runs or gets logged.
        val selectedAction = actionNames[actionIndex]
        // Position 2 has no branch and only reaches the statistics step below.
        when (actionIndex) {
            1 -> {
                // launch returns without waiting, so the event below can be sent before the path
                // is opened.
                applicationManager.launch {
                    osIntegration.openPath(entry.fullPath)
                }
            }

            3 -> {
                applicationManager.launch {
                    applicationManager.updateLocalApplication(
                        entry.feedItem.applicationType,
                        entry.channelId
                    )
                }
            }

            // Nothing is removed here: the callback gets name, type and channel and decides what
            // follows.
            0 -> {
                onUninstalling(
                    ToolUninstallInfo(
                        entry.feedItem.name,
                        entry.feedItem.applicationType,
                        entry.channelId
                    )
                )
            }
        }
        // A null mapping means the action is not counted; otherwise the event is eventData plus
        // the action tag and the mapped item.
        SelectedItem.mapValueToEventData(selectedAction)?.let {
            statisticsManager.event(
                event,
                eventData + EventAction.action + it
            )
        }
    }

    companion object {
        internal val actionNames = run {
            val names = arrayOfNulls<String>(4)
            // The second call starts writing at the index the first returned, so both sources fill
            // one array in order.
            val filled = unpackStrings("", '\t', 13, names, 0)
            unpackStrings("", '\u0002', 32, names, filled)
            // Throws IllegalArgumentException if any slot stayed null, failing when the companion
            // is initialized rather than at click time.
            names.requireNoNulls()
        }

        // Reads length-prefixed encoded strings from packed into names, starting at from; returns the next free index.
        private fun unpackStrings(packed: String, firstLength: Char, key: Int, names: Array<String?>, from: Int): Int {
            var next = from
            var length = firstLength.code
            var start = 0
            if (packed.isEmpty()) { names.fill(""); return from }
            while (true) {
                names[next++] = decodeString(key, maskChars(packed.substring(start, start + length)))
                start += length
                if (start >= packed.length) return next
                length = packed[start].code
                start++
            }
        }

        private fun maskChars(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                // Only single-char chunks get this extra XOR; longer ones pass to decodeString
                // unchanged.
                chars[0] = (chars[0].code xor 0x78).toChar()
            }
            return chars
        }

        // Strings are stored XOR-encoded with the key and a repeating 7-value table.
        private fun decodeString(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 32
                    1 -> 106
                    2 -> 126
                    3 -> 2
                    4 -> 119
                    5 -> 120
                    else -> 120
                }
                // The table value is picked by index mod 7, so index 7 reuses the value of index
                // 0.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
