/*
 * Composable that shows one entry of a string table, translated through I18n. The companion builds
 * the table once. It splits a source string into chunks, each preceded by a character whose code
 * gives the chunk's length, then XOR-decodes each chunk with a key that varies by position and
 * interns the result.
 */
package compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

import org.xnap.commons.i18n.I18n

internal class ManuallyInstalledToolContentText(private val i18n: I18n) {

    @Composable
    operator fun invoke() {
        // Only slot 1 of the two-slot table is displayed.
        Text(text = i18n.tr(strings[1]))
    }

    companion object {
        private val strings: Array<String> = decodeStrings()

        private fun decodeStrings(): Array<String> {
            val strings = Array<String>(2) { "" }
            var count = 0
            val string = ""
            val len = string.length
            var c = '\u0015'
            var i = -1
            if (string.isEmpty()) return strings
            while (true) {
                i++
                val chars = string.substring(i, i + c.code).toCharArray()
                if (chars.size < 2) {
                    // A one-character chunk gets an extra XOR with 68 before the positional
                    // decode.
                    chars[0] = (chars[0].code xor 68).toChar()
                }
                strings[count++] = decodeString(33, chars)
                i += c.code
                if (i >= len) {
                    break
                }
                c = string[i]
            }
            return strings
        }

        private fun decodeString(i: Int, chars: CharArray): String {
            val length = chars.size
            var j = 0
            while (length > j) {
                val c = chars[j]
                // The key is 33 XOR a constant chosen by j mod 7; for example, j = 3 gives 33 xor
                // 68 = 101.
                val i2 = i xor when (j.rem(7)) {
                    0 -> 60
                    1 -> 15
                    2 -> 56
                    3 -> 68
                    4 -> 67
                    5 -> 48
                    else -> 68
                }
                chars[j] = (c.code xor i2).toChar()
                ++j
            }
            return String(chars).intern()
        }
    }
}
