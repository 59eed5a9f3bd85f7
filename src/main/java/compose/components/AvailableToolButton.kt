/*
 * Renders a button for a remote tool entry whose label is picked by the entry's online flag and
 * translated through i18n. Clicking it first records an analytics event with the tool's
 * application type and build. It then launches a coroutine on the application manager to install
 * that same type and build. Label keys come from a companion table that the private decoder below
 * builds once.
 */
package compose.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import jewel.Button
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

class AvailableToolButton(
    private val entry: ApplicationManagerModelRemoteEntryModel,
    private val i18n: I18n,
    private val statistics: StatisticsManager,
    private val applicationManager: ApplicationManager,
) {
    companion object {
        /**
         * Built once when the companion is initialised; only indexes 0 and 1 are read below.
         */
        private val labelKeys = run { "".decodeXor(33) }
    }

    @Composable
    operator fun invoke() {
        Button(
            i18n.tr(if (entry.isOnline) labelKeys[0] else labelKeys[1]),
            {
                val applicationType = entry.feedItem.applicationType
                val build = entry.feedItem.build
                // The event is sent before the install is launched, and the launch is not awaited,
                // so the event is logged whatever the install later does.
                statistics.event(Counters.UI.AvailableTools, EventAction.install + EventGenerator.mouse + EventSource.toolTab + EventData.Tool(applicationType) + EventData.Build(build))
                applicationManager.launch {
                    applicationManager.installApplication(applicationType, build)
                }
            }
        )
    }
}

// Splits the length-prefixed blob into entries and unmasks each one.
private fun String.decodeXor(key: Int): Array<String> {
    val table = intArrayOf(81, 3, 126, 92, 14, 18, 9)
    val result = arrayOfNulls<String>(3)
    var count = 0
    var segmentLength = 3
    var pos = -1
    // An empty receiver returns three empty entries instead of entering the loop, where substring
    // would go out of range.
    if (isEmpty()) return Array(3) { "" }
    while (true) {
        // pos starts at -1 so the first segment begins at index 0; later this skips the length
        // char read at the end of the previous pass.
        pos++
        val chars = substring(pos, pos + segmentLength).toCharArray()
        // single-character entries carry an extra mask
        if (chars.size < 2) {
            // Only one-char segments get this extra mask, and it is applied before the shared key
            // mask.
            chars[0] = (chars[0].code xor 9).toChar()
        }
        for (index in chars.indices) {
            // Each char is masked with key xor table[index % 7], so the table repeats every seven
            // chars within a segment.
            chars[index] = (chars[index].code xor (key xor table[index % 7])).toChar()
        }
        result[count++] = String(chars).intern()
        pos += segmentLength
        if (pos >= length) {
            break
        }
        // The char right after a segment gives the next segment's length by its code, so entries
        // are laid out as a length char followed by that many chars.
        segmentLength = this[pos].code
    }
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}
