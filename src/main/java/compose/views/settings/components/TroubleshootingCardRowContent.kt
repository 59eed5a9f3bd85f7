/*
 * Renders a troubleshooting link button whose label is entry 3 of a companion string table, passed
 * through i18n, and which is disabled while loaderState reports loading. Clicking it runs a
 * TroubleshootingLinkAction wrapping onTroubleshootEnd. The companion builds the four-entry table
 * once, at class initialization, by cutting two inputs into length-prefixed segments and XORing
 * each character with per-input and position-based keys.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import compose.components.LinkButton
import org.xnap.commons.i18n.I18n

class TroubleshootingCardRowContent(
    private val i18n: I18n,
    private val onTroubleshootEnd: () -> Unit,
    private val loaderState: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        val text: String = i18n.tr(decodedStrings[3])
        // The button is enabled only while isLoading reports false for loaderState.
        val enabled: Boolean = !isLoading(loaderState)
        // Keyed on onTroubleshootEnd, so recompositions reuse the same action and a new one is
        // built only when the callback changes.
        val onClick = remember(onTroubleshootEnd) { TroubleshootingLinkAction(onTroubleshootEnd) }
        LinkButton(
            text,
            onClick,
            enabled = enabled
        )
    }

    companion object {
        private val decodedStrings: Array<String>

        private fun xorToChars(s: String): CharArray {
            val chars = s.toCharArray()
            // Only single-character segments get this extra XOR with 101 before the main pass.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 101).toChar()
            }
            return chars
        }

        private fun decryptString(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val c = chars[index]
                // Each character is XORed with classKey XOR a byte picked by index mod 7, so with
                // key 32, index 8 uses 32 xor 52 = 20.
                val modVal = index % 7
                val keyByte: Int = when (modVal) {
                    0 -> 14
                    1 -> 52
                    2 -> 37
                    3 -> 29
                    4 -> 78
                    5 -> 27
                    else -> 101
                }
                chars[index] = (c.code xor (key xor keyByte)).toChar()
            }
            return String(chars).intern()
        }

        // Decodes the length-prefixed segments of both inputs into the string table
        private fun decryptAll(first: String, second: String): Array<String> {
            var i = 0
            // pos starts at -1 because it is incremented before every read, which also skips each
            // length character.
            var pos = -1
            val result = Array(4) { "" }
            var input = first
            var len = input.length
            var keyLen = 37
            var classKey = 32
            if (input.isEmpty()) return result
            while (true) {
                pos++
                val segment = input.substring(pos, pos + keyLen)
                val decrypted = decryptString(classKey, xorToChars(segment))
                result[i++] = decrypted
                pos += keyLen
                if (pos < len) {
                    // The character after a segment gives the next segment's length.
                    keyLen = input[pos].code
                    continue
                }
                // After the second input, which uses length 22 and key 64, has been read, the
                // table is complete.
                if (classKey == 64) return result
                input = second
                len = input.length
                keyLen = 22
                classKey = 64
                pos = -1
            }
        }

        init {
            decodedStrings = decryptAll(
                "",
                ""
            )
        }
    }
}
