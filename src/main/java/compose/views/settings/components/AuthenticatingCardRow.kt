/*
 * Composes the row shown during authentication: a troubleshooting link that records a statistics
 * event and calls onTroubleshootRequest, a 2.5-unit spacer, and a cancel link that cancels the
 * provider's login and then calls the optional onLoginCancel. Labels come from a five-slot table
 * decoded once in the companion object from two packed sources, each with its own first length and
 * key.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.Link

import jewel.unit

import org.xnap.commons.i18n.I18n

class AuthenticatingCardRow(private val i18n: I18n,
                            private val statisticsManager: StatisticsManager,
                            private val onTroubleshootRequest: () -> Unit,
                            private val jba: JetBrainsAccountProvider, 
                            private val onLoginCancel: (() -> Unit)?) {
    companion object {
        /**
         * invoke reads only slots 2 and 4; the table is built on first access to the companion.
         */
        private val decryptedStrings = decryptStrings()
        private fun decryptStrings(): Array<String> {
            val decrypted = Array(5, {""})
            // Two packed sources: the first chunk of each has a fixed length, later chunks are prefixed by their length
            val packed = arrayOf("", "")
            val firstLengths = intArrayOf(22, 12)
            val keys = intArrayOf(108, 13)
            var index = 0

            for (part in packed.indices) {
                val source = packed[part]
                var length = firstLengths[part]
                var position = 0
                // An empty source ends the whole decode early, returning the array with the
                // remaining slots still empty.
                if (source.isEmpty()) return decrypted
                // The first chunk is 22 chars for source 0 and 12 for source 1. Each later chunk
                // is preceded by one char whose code gives its length.
                while (true) {
                    decrypted[index++] = decodeString(keys[part],
                            toPaddedChars(source.substring(position, position + length)))
                    position += length
                    if (position >= source.length) {
                        break
                    }
                    length = source[position].code
                    position++
                }
            }

            return decrypted
        }

        private fun toPaddedChars(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size < 2) {
                // Single-char chunks are XORed with 0x28 first, unlike the 0x33 used in
                // AnonymousCardRow.
                chars[0] = (chars[0].code xor 0x28).toChar()
            }
            return chars
        }

        private fun decodeString(value: Int, toDecode: CharArray): String {
            for (i in toDecode.indices) {
                val mask = when (i % 7) {
                    0 -> 58
                    1 -> 31
                    2 -> 32
                    3 -> 96
                    4 -> 5
                    5 -> 7
                    else -> 40
                }
                // The per-char key is the key xor the mask at i % 7; for key 108 at position 0
                // that is 108 xor 58 = 86, so the first char of every chunk from source 0 is XORed
                // with 86.
                toDecode[i] = (toDecode[i].code xor (value xor mask)).toChar()
            }
            // intern returns the pooled JVM instance, so equal decoded strings share one object.
            return String(toDecode).intern()
        }
    }

    @Composable
    operator fun invoke(rowScope: RowScope) {
        Link(text = i18n.tr(decryptedStrings[2]),
             onClick = AuthenticatingTroubleshootAction(statisticsManager, onTroubleshootRequest),
             style = MaterialTheme.typography.body2)

        Spacer(Modifier.width(2.5.unit))

        Link(text = i18n.tr(decryptedStrings[4]),
             onClick = AuthenticatingCancelAction(jba, onLoginCancel),
             style = MaterialTheme.typography.body2)
    }
}
