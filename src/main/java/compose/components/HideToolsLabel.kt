/*
 * Shows one translated text label. At construction a key string is decoded from stored character
 * data, and each composition passes that key through the I18n instance to Text.
 */
package compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import org.xnap.commons.i18n.I18n

class HideToolsLabel(private val i18n: I18n) : @Composable () -> Unit {
    /**
     * Holds the decoded keys; its single entry at index 0 is read in invoke.
     */
    private val strings: Array<String>

    init {
        val __items =
            arrayOf(
                decrypt(46, toChars("F\bmILbf(\u0018y\u000e\u001dg0<|6k/\u001ejqf>")),
            )
        strings = __items
    }

    @Composable
    override fun invoke() {
        Text(i18n.tr(strings[0]))
    }

    private companion object {
        // Single-character strings get an extra XOR before the positional pass
        fun toChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x4d).toChar()
            }
            return chars
        }

        // XORs each character with the key and a mask chosen by its position
        fun decrypt(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask cycles with period 7. For example, index 9 uses 9 % 7 = 2, which gives
                // mask 37.
                val mask =
                    when (index % 7) {
                        0 -> 88
                        1 -> 126
                        2 -> 37
                        3 -> 49
                        4 -> 53
                        5 -> 34
                        else -> 77
                    }
                // XOR with (key xor mask) is its own inverse, so running it again with the same
                // key restores the input. The array is changed in place.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
