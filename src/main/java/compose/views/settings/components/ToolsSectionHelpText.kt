/*
 * Renders one translated line of text: invoke passes the first entry of a string table through the
 * injected I18n translator. The companion object builds that table once by splitting a packed
 * string into length-prefixed chunks and reversing a per-character XOR on each chunk.
 */
package compose.views.settings.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

import org.xnap.commons.i18n.I18n

class ToolsSectionHelpText(private val i18n: I18n) {

    @Composable
    operator fun invoke() {
        Text(text = i18n.tr(STRINGS[0]))
    }

    private companion object {
        // Encoded strings, split into length-prefixed chunks and decoded once when the class loads.
        @Suppress("UNCHECKED_CAST")
        val STRINGS: Array<String> = run {
            val decoded = arrayOfNulls<String>(2)
            var count = 0
            val data = ""
            val length = data.length
            // The first chunk's length is given here; each later length is read from the character
            // just after the previous chunk, which the pos++ at the top of the loop then skips.
            var chunkLength = '\u00e7'.code
            var pos = -1
            if (data.isEmpty()) return@run Array(2) { "" }
            while (true) {
                pos++
                decoded[count++] = decode(64, toChars(data.substring(pos, pos + chunkLength)))
                pos += chunkLength
                if (pos >= length) break
                chunkLength = data[pos].code
            }
            decoded as Array<String>
        }

        fun toChars(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x3a).toChar()
            }
            return chars
        }

        fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask cycles with period 7 over the character index; for example, index 8
                // gives 8 % 7 = 1 and mask 90, so with key 64 the character is XORed with 64 xor
                // 90 = 26.
                val mask = when (index % 7) {
                    0 -> 123
                    1 -> 90
                    2 -> 69
                    3 -> 65
                    4 -> 18
                    5 -> 97
                    else -> 58
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

}
