/*
 * Composes a row of two localized links separated by a 2.5-unit spacer: one starts the account
 * login through AccountCardLoginAction, the other carries a URL and records a register event
 * through AccountCardRegisterAction. Labels and the URL come from a table decoded once in the
 * companion object by XOR over packed character data.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.Link

import jewel.unit

import org.xnap.commons.i18n.I18n

class AnonymousCardRow(private val i18n: I18n, private val jba: JetBrainsAccountProvider,
                       private val statisticsManager: StatisticsManager) {
    companion object {
        /**
         * Built when the companion is first initialized; invoke reads only slots 0, 4 and 5.
         */
        private val decryptedStrings = decryptStrings()
        private fun decryptStrings(): Array<String> {
            val decrypted = Array(6, {""})
            // Two packed sources: the first chunk of each has a fixed length, later chunks are prefixed by their length
            val packed = arrayOf("", "")
            val firstLengths = intArrayOf(6, 17)
            val keys = intArrayOf(127, 113)
            var index = 0

            // Each source is read as chunks: the first chunk has the fixed length from
            // firstLengths, and each later chunk starts with one char whose code is its length.
            // Chunks from both sources fill decrypted in order. If a source is empty, the method
            // returns at once and unfilled slots keep their empty default.
            for (part in packed.indices) {
                val source = packed[part]
                var length = firstLengths[part]
                var position = 0
                if (source.isEmpty()) return decrypted
                while (true) {
                    decrypted[index++] = decodeString(keys[part],
                            toPaddedChars(source.substring(position, position + length)))
                    position += length
                    if (position >= source.length) {
                        break
                    }
                    // For example, a prefix char with code 5 makes the next chunk the five chars
                    // after it, and position then skips past the prefix.
                    length = source[position].code
                    position++
                }
            }

            return decrypted
        }

        private fun toPaddedChars(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size < 2) {
                // A one-char chunk gets an extra XOR with 0x33 before the common decoding.
                chars[0] = (chars[0].code xor 0x33).toChar()
            }
            return chars
        }

        private fun decodeString(value: Int, toDecode: CharArray): String {
            for (i in toDecode.indices) {
                val mask = when (i % 7) {
                    0 -> 31
                    1 -> 118
                    2 -> 44
                    3 -> 118
                    4 -> 13
                    5 -> 66
                    else -> 51
                }
                // Each char is XORed with the key xor a mask chosen by position mod 7; for key 127
                // at position 0 that is 127 xor 31 = 96.
                toDecode[i] = (toDecode[i].code xor (value xor mask)).toChar()
            }
            return String(toDecode).intern()
        }
    }

    @Composable
    operator fun invoke(rowScope: RowScope) {
        Link(text = i18n.tr(decryptedStrings[0]),
             onClick = AccountCardLoginAction(jba, statisticsManager),
             style = MaterialTheme.typography.body2.copy(fontWeight = FontWeight.Bold))

        Spacer(Modifier.width(2.5.unit))

        Link(text = i18n.tr(decryptedStrings[4]), url = decryptedStrings[5],
             onClick = AccountCardRegisterAction(statisticsManager),
             style = MaterialTheme.typography.body2)
    }
}
