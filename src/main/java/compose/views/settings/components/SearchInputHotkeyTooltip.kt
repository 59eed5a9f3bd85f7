/*
 * Shows a rich tooltip for the search input. One row holds a translated description and, in
 * secondary text, the Escape hotkey as rendered by Hotkey.stringify. The description comes from an
 * eight-entry table that the companion unpacks at class load from two packed runs, each with its
 * own first chunk length and key.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import compose.components.decorations.SecondaryText
import compose.jewel.RichTooltip
import compose.navigation.Hotkey
import jewel.unit
import org.xnap.commons.i18n.I18n
import java.awt.event.KeyEvent

internal class SearchInputHotkeyTooltip(private val i18n: I18n) {
    @Composable
    operator fun invoke() {
        RichTooltip {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                val descriptor = i18n.tr(Strings[5])
                // The 1-unit end padding separates the description from the hotkey text. Both are
                // aligned by baseline, so fonts of different sizes line up.
                Text(
                    descriptor, Modifier.alignByBaseline().padding(
                        start = 0.dp, top = 0.dp, end = 1.unit, bottom = 0.dp
                    )
                )
                SecondaryText(Hotkey.stringify(key = KeyEvent.VK_ESCAPE), Modifier.alignByBaseline())
            }
        }
    }

    /**
     * The table is filled in one pass: it reads the first run with key 82 and first chunk length
     * 28, then the second run with key 102 and first length 17.
     */
    companion object {
        // Table is stored as two runs of length-prefixed masked chunks, each run with its own key.
        @Suppress("UNCHECKED_CAST")
        private val Strings: Array<String> = run {
            val decoded = arrayOfNulls<String>(8)
            var count = 0
            var packed = ""
            var packedLength = packed.length
            var chunkLength = '\u001c'.code
            var offset = -1
            var key = 82
            var secondRun = false
            // Only the first run is checked for emptiness. If it is empty, all eight entries are
            // empty strings.
            if (packed.isEmpty()) return@run Array(8) { "" }
            while (true) {
                offset++
                decoded[count++] = unmask(key, toChars(packed.substring(offset, offset + chunkLength)))
                // After a chunk, the offset lands on the next length prefix. If that is still
                // inside the run, its char code becomes the next chunk length.
                offset += chunkLength
                if (offset < packedLength) {
                    chunkLength = packed[offset].code
                    continue
                }
                // The second time a run is exhausted the loop stops; the first time, it switches
                // to the second run and resets offset to -1.
                if (secondRun) {
                    break
                }
                secondRun = true
                packed = ""
                packedLength = packed.length
                chunkLength = '\u0011'.code
                offset = -1
                key = 102
            }
            // The cast assumes the two runs together produce exactly eight chunks.
            decoded as Array<String>
        }

        private fun toChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                // Only one-character chunks get this extra xor with 0x64.
                chars[0] = (chars[0].code xor 0x64).toChar()
            }
            return chars
        }

        private fun unmask(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val salt = when (index % 7) {
                    // Example: with key 82 at index 0, the char is xored with 82 xor 20 = 70. The
                    // salt table repeats every 7 positions.
                    0 -> 20
                    1 -> 123
                    2 -> 45
                    3 -> 124
                    4 -> 51
                    5 -> 51
                    else -> 100
                }
                chars[index] = (chars[index].code xor (key xor salt)).toChar()
            }
            // Results are interned, so equal texts share one instance.
            return String(chars).intern()
        }
    }
}
