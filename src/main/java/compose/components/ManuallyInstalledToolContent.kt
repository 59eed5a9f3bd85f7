/*
 * Composable that renders the text built by ManuallyInstalledToolContentText with the theme's
 * onError color as the content color. Its companion computes a private string once, when the class
 * is first used, by XOR-decoding a char array with a key that varies by position.
 */
package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

import org.xnap.commons.i18n.I18n

internal class ManuallyInstalledToolContent(private val i18n: I18n) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // Providing LocalContentColor makes the nested Text, which sets no color of its own, use
        // onError instead of the surrounding content color.
        CompositionLocalProvider(LocalContentColor.provides(MaterialTheme.colors.onError)) {
            ManuallyInstalledToolContentText(i18n)()
        }
    }


    companion object {
        private val scopeParamName: String = decodeString(125, toXorChars(""))

        /**
         * Returns a fresh char array; only a one-character input gets an extra XOR with 105, and
         * longer input is left as it is.
         */
        private fun toXorChars(string: String): CharArray {
            return string.toCharArray().also {
                if (it.size == 1) {
                    val xorChar = 105
                    it[0] = (it[0].code xor xorChar).toChar()
                }
            }
        }

        private fun decodeString(initialXorValue: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val char = chars[index]
                // The key for each position is the initial value XORed with a constant picked by
                // index mod 7, so the pattern repeats every seven characters; for example, index 8
                // uses 125 xor 42.
                val xorValue = (initialXorValue xor when (index.rem(7)) {
                    0 -> 118
                    1 -> 42

                    2 -> 69
                    3 -> 15

                    4 -> 30
                    5 -> 4

                    else -> 105
                })

                chars[index] = (char.code xor xorValue).toChar()
            }
            // Interning makes equal decoded strings share one instance.
            return String(chars).intern()
        }
    }
}
