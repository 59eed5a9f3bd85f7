/*
 * Lays out one row about leftover IDE directories: a link that opens them, their total size and a
 * context help icon. The link and help texts come from a nine-slot table that the companion builds
 * once from two segments.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.datamodel.DiskUsage
import com.jetbrains.toolbox.humanFileSize
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.Link
import compose.components.decorations.SecondaryText
import compose.components.form.ContextHelp
import compose.navigation.Navigator

import jewel.unit

import org.xnap.commons.i18n.I18n

class ToolsSectionLeftoversRowContent(
    private val i18n: I18n,
    private val diskUsage: State<DiskUsage>,
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier
        ) {
            // When the translated link text is empty, the row lists the leftover applications'
            // display names instead, joined with commas.
            Link(
                text = i18n.tr(STRINGS[5]).ifEmpty { diskUsage.value.leftoverIDEDirectoryInfo.joinToString { it.application.displayName } },
                onClick = ToolsSectionOpenLeftovers(statisticsManager, navigator),
                style = MaterialTheme.typography.body2
            )
            Spacer(modifier = Modifier.width(0.75.unit))
            // A directory without info counts as 0, so sizes of 100 and null add up to 100.
            val size = diskUsage.value.leftoverIDEDirectoryInfo.sumOf {
                it.directoryInfo?.size ?: 0L
            }
            SecondaryText(text = humanFileSize(size, 1))
            Spacer(modifier = Modifier.width(1.unit))
            ContextHelp(
                contentDescription = STRINGS[3],
                helpContent = { ToolsSectionHelpText(i18n)() }
            )
        }
    }

    private companion object {
        // Encoded strings, stored in two segments of length-prefixed chunks with different keys.
        @Suppress("UNCHECKED_CAST")
        val STRINGS: Array<String> = run {
            // There are nine slots. The first segment fills from index 0, and the second fills
            // from wherever the first stopped.
            val decoded = arrayOfNulls<String>(9)
            val next = decodeSegment("", 11, 61, decoded, 0)
            decodeSegment("", 24, 79, decoded, next)
            // The unchecked cast needs every slot to be non-null by this point.
            decoded as Array<String>
        }

        // Decodes every chunk of one segment into the array starting at the given index; returns the next free index.
        fun decodeSegment(data: String, firstLength: Int, key: Int, into: Array<String?>, start: Int): Int {
            var count = start
            val length = data.length
            var chunkLength = firstLength
            var pos = -1
            // With no data, the whole array is filled with blanks and start is returned unchanged.
            if (data.isEmpty()) { into.fill(""); return start }
            // pos starts at -1 and is stepped before each read to skip the length char. With
            // firstLength 11, the first chunk is chars 0 to 10, char 11 holds the next length, and
            // that chunk starts at 12.
            while (true) {
                pos++
                into[count++] = decode(key, toChars(data.substring(pos, pos + chunkLength)))
                pos += chunkLength
                // Returns once a chunk ends at or past the end of the data; count is then one past
                // the last slot written.
                if (pos >= length) return count
                chunkLength = data[pos].code
            }
        }

        /**
         * The extra xor applies only to one-char chunks.
         */
        fun toChars(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x2c).toChar()
            }
            return chars
        }

        /**
         * Xors each char with key xor a mask chosen by index mod 7, then interns the result.
         */
        fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 36
                    1 -> 102
                    2 -> 95
                    3 -> 60
                    4 -> 66
                    5 -> 8
                    else -> 44
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

}
