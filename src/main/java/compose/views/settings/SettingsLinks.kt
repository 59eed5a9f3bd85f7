/*
 * Shows five settings links, a homepage link followed by four tool links, and hands each one a
 * click handler built from the same statistics manager, UI counter and base event data. Link
 * names, types and most URLs are read by index from a label array that the companion object builds
 * once by splitting packed text into length-prefixed chunks and XOR-decoding each chunk. The last
 * two handlers report the counter themselves and add a link value decoded by the LinkUrl4 or
 * LinkUrl5 object. Display names are passed through I18n translation, while types and URLs are
 * used as decoded.
 */
package compose.views.settings

import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.HomepageLink
import compose.components.ToolLink

import org.xnap.commons.i18n.I18n

import unnamed.HOMEPAGE_URL
import unnamed.REPORT_ISSUE_URL

internal class SettingsLinks(
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager,
    private val openWebsiteEvent: Counters.UI,
    private val openWebsiteData: EventData,
) {

    /**
     * As an invoke operator, an instance is called like a composable function, and the links
     * appear in the order of these calls.
     */
    @Composable
    operator fun invoke() {
        HomepageLink(
            productName = i18n.tr(labels[5]),
            url = HOMEPAGE_URL,
            onClick = OpenFirstLinkAction(statisticsManager, openWebsiteEvent, openWebsiteData)
        )

        ToolLink(
            link = ApplicationManagerModelAdditionalLink(
                type = labels[1],
                name = i18n.tr(labels[12]),
                link = labels[4]
            ),
            onClick = OpenSecondLinkAction(statisticsManager, openWebsiteEvent, openWebsiteData)
        )

        ToolLink(
            link = ApplicationManagerModelAdditionalLink(
                type = labels[9],
                name = i18n.tr(labels[13]),
                link = labels[11]
            ),
            onClick = OpenThirdLinkAction(statisticsManager, openWebsiteEvent, openWebsiteData)
        )

        // The recorded event combines the shared event data with a Link entry holding LinkUrl4's
        // value, which is separate from the labels[8] link that is shown.
        ToolLink(
            link = ApplicationManagerModelAdditionalLink(
                type = labels[6],
                name = i18n.tr(labels[16]),
                link = labels[8]
            ),
            onClick = {
                statisticsManager.event(
                    openWebsiteEvent,
                    openWebsiteData + EventData.Link(LinkUrl4.linkUrl)
                )
            }
        )

        // The link shown is REPORT_ISSUE_URL, while the click records LinkUrl5's value, following
        // the same pattern as the previous link.
        ToolLink(
            link = ApplicationManagerModelAdditionalLink(
                type = labels[15],
                name = i18n.tr(labels[2]),
                link = REPORT_ISSUE_URL
            ),
            onClick = {
                statisticsManager.event(
                    openWebsiteEvent,
                    openWebsiteData + EventData.Link(LinkUrl5.linkUrl)
                )
            }
        )
    }

    companion object {
        /**
         * This is filled once when the companion initializes, and invoke reads indices 1, 2, 4, 5,
         * 6, 8, 9, 11, 12, 13, 15 and 16 from it.
         */
        private val labels: Array<String> = buildLabels()

        // Splits two packed strings into length-prefixed chunks and decodes each one.
        private fun buildLabels(): Array<String> {
            // There are seventeen slots, indices 0 to 16, and any slot the loop does not fill
            // keeps its blank placeholder.
            val labels = Array<String>(17) { "" }
            var i = 0
            var packed = ""
            var length = packed.length
            // Only the first chunk's length is fixed here, and every later length is read from the
            // char just before that chunk.
            var chunkLength = 14
            var index = -1
            var seed = 105
            var lastPart = false
            if (packed.isEmpty()) return labels
            while (true) {
                // Tracing the start, index goes from -1 to 0 and chars 0 to 13 are decoded, then
                // index becomes 14. If the text continues, the code of char 14 sets the next
                // length, and the next pass skips that char by starting at 15.
                index++
                labels[i++] = decode(seed, prepare(packed.substring(index, index + chunkLength)))
                index += chunkLength
                if (index < length) {
                    chunkLength = packed[index].code
                    continue
                }
                // Once the first text runs out, a second pass reads the next string with chunk
                // length 12 and seed 116, and the lastPart flag stops the loop after that pass.
                if (lastPart) {
                    break
                }
                packed = ""
                length = packed.length
                chunkLength = 12
                index = -1
                seed = 116
                lastPart = true
            }
            return labels
        }

        /**
         * Only a one-char chunk gets an extra XOR with 0x2a, and longer chunks pass through
         * unchanged.
         */
        private fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x2a).toChar()
            }
            return chars
        }

        // XORs every char with the seed and a key cycling over seven values.
        private fun decode(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val key = when (index % 7) {
                    0 -> 90
                    1 -> 96
                    2 -> 94
                    3 -> 52
                    4 -> 34
                    5 -> 10
                    else -> 42
                }
                // Each char is XORed with seed xor key, and the key repeats every seven positions,
                // so index 7 uses the same key as index 0.
                chars[index] = (chars[index].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }
}

private object LinkUrl4 {
    /**
     * The value is computed once, on the first access to linkUrl, and reused for every click
     * afterward.
     */
    val linkUrl: String = decode(35, prepare(""))

    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        // This check is for exactly one char, unlike the companion's size-below-two check, and it
        // applies an extra 0x4d XOR before decoding.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x4d).toChar()
        }
        return chars
    }

    // XORs every char with the seed and a key cycling over seven values.
    private fun decode(seed: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val key = when (index % 7) {
                0 -> 3
                1 -> 78
                2 -> 15
                3 -> 84
                4 -> 25
                5 -> 28
                else -> 77
            }
            chars[index] = (chars[index].code xor (seed xor key)).toChar()
        }
        return String(chars).intern()
    }
}

private object LinkUrl5 {
    val linkUrl: String = decode(18, prepare(""))

    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        // As in LinkUrl4, only a one-char input gets the extra XOR, here with 0x53.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x53).toChar()
        }
        return chars
    }

    // XORs every char with the seed and a key cycling over seven values.
    private fun decode(seed: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val key = when (index % 7) {
                0 -> 45
                1 -> 23
                2 -> 36
                3 -> 53
                4 -> 42
                5 -> 100
                else -> 83
            }
            chars[index] = (chars[index].code xor (seed xor key)).toChar()
        }
        return String(chars).intern()
    }
}
