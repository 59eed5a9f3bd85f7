/*
 * Draws the search button for the search input. Clicking it calls activate with true and the mouse
 * event generator. Its translated content description comes from a two-entry table that the
 * companion unpacks once, at class load, using a single key.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jetbrains.toolbox.analytics.EventGenerator
import jewel.IconButton
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.Search
import org.xnap.commons.i18n.I18n

internal class SearchInputIcon(
    private val i18n: I18n,
    private val activate: (Boolean, EventGenerator) -> Unit
) {
    @Composable
    operator fun invoke() {
        val icon = Icon.Search
        val iconSize = 2.unit
        val buttonSize = 3.unit
        // Entry 0 goes through i18n.tr on every composition, so it follows the current locale.
        val descriptor = i18n.tr(Strings[0])
        IconButton(
            icon,
            iconSize,
            buttonSize,
            descriptor,
            remember(activate) { { activate(true, EventGenerator.mouse) } }
        )
    }

    companion object {
        // Table is stored as length-prefixed masked chunks and unmasked on class load.
        @Suppress("UNCHECKED_CAST")
        private val Strings: Array<String> = run {
            val decoded = arrayOfNulls<String>(2)
            var count = 0
            val packed = ""
            val packedLength = packed.length
            // The first chunk is 6 chars long. Later chunk lengths are read from the char before
            // each chunk.
            var chunkLength = '\u0006'.code
            var offset = -1
            // Empty packed text yields two empty strings without entering the loop.
            if (packed.isEmpty()) return@run Array(2) { "" }
            while (true) {
                offset++
                decoded[count++] = unmask(110, toChars(packed.substring(offset, offset + chunkLength)))
                // The offset now points at the next length prefix. Reaching the end of the text
                // ends the loop.
                offset += chunkLength
                if (offset >= packedLength) {
                    break
                }
                chunkLength = packed[offset].code
            }
            // The cast assumes the packed text holds exactly two chunks.
            decoded as Array<String>
        }

        private fun toChars(s: String): CharArray {
            val chars = s.toCharArray()
            // Only a one-character chunk is xored with 0x30 first.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x30).toChar()
            }
            return chars
        }

        private fun unmask(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val salt = when (index % 7) {
                    // Example: with key 110 at index 0, the char is xored with 110 xor 99 = 13.
                    0 -> 99
                    1 -> 30
                    2 -> 27
                    3 -> 2
                    4 -> 80
                    5 -> 102
                    else -> 48
                }
                chars[index] = (chars[index].code xor (key xor salt)).toChar()
            }
            return String(chars).intern()
        }
    }
}
