/*
 * Shows a settings row with a link that opens a dialog, followed by the disk space taken by old
 * builds. The composable lays out the link button, a fixed spacer and a secondary text in a
 * top-aligned row. Clicking the link works through the shared dialogState, and the size text reads
 * diskUsage on each composition. The link label comes from a string table that the companion
 * builds once and passes through i18n for translation.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.datamodel.DiskUsage
import com.jetbrains.toolbox.humanFileSize

import compose.components.LinkButton
import compose.components.decorations.SecondaryText

import jewel.unit

import org.xnap.commons.i18n.I18n

/**
 * Holds the state shared with the rest of the screen: dialogState is handed to OpenDialogAction so
 * a click can change it, and diskUsage is read only while composing.
 */
internal class ToolsSectionDiskUsageContent(
    private val i18n: I18n,
    private val dialogState: MutableState<Boolean>,
    private val diskUsage: State<DiskUsage>,
) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) = Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Keying remember on dialogState keeps one click action across recompositions and creates
        // a new one only if a different state object is passed.
        LinkButton(
            i18n.tr(strings[2]),
            onClick = remember(dialogState) { OpenDialogAction(dialogState) }
        )

        Spacer(Modifier.width(0.75.unit))

        // Reading diskUsage.value during composition makes this row recompose whenever the usage
        // state changes.
        SecondaryText(humanFileSize(diskUsage.value.oldBuildsBytes, 1))
    }


    companion object {
        /**
         * The table is built when the companion initializes, and index 2 supplies the link label.
         */
        private val strings: Array<String?> = decodeStrings()

        // Builds the string table from two encoded sources of length-prefixed chunks.
        private fun decodeStrings(): Array<String?> {
            val decoded = arrayOfNulls<String>(9)
            var index = 0
            var source = ""
            var length = source.length
            var count = 15
            var pos = -1
            if (source.isEmpty()) return Array(9) { "" }
            outer@ while (true) {
                var key = 119
                pos++
                var part = source.substring(pos, pos + count)
                var secondSource = false
                while (true) {
                    decoded[index++] = decode(key, toChars(part))
                    pos += count
                    if (pos < length) {
                        // The character at pos gives the length of the next chunk, which begins
                        // right after it.
                        count = source[pos].code
                        if (!secondSource) {
                            continue@outer
                        }
                    } else {
                        if (secondSource) {
                            return decoded
                        }
                        source = ""
                        length = source.length
                        count = 74
                        pos = -1
                    }
                    key = 71
                    pos++
                    part = source.substring(pos, pos + count)
                    secondSource = true
                }
            }
        }

        private fun toChars(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size < 2) {
                // Only an array shorter than two characters gets this extra XOR on its first
                // character before decode runs.
                chars[0] = (chars[0].code xor 0x76).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask cycles with period 7, so index 8 uses mask 75, and with key 71 that
                // character is XORed with 71 xor 75 = 12.
                val mask = when (index % 7) {
                    0 -> 48
                    1 -> 75
                    2 -> 32
                    3 -> 67
                    4 -> 21
                    5 -> 114
                    else -> 118
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }

            return String(chars).intern()
        }
    }
}
