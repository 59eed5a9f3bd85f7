/*
 * Renders one translated label inside a row in the theme's onError color. The companion decodes
 * labels once from a packed string, using length-prefixed chunks and the XOR table below. invoke
 * passes labels[1] through i18n.tr and shows the result as Text. That decoding must finish before
 * any call to invoke.
 */
package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import org.xnap.commons.i18n.I18n

class OnlineToolRowContent(
    private val i18n: I18n,
) {
    companion object {
        private val labels = run {
            val names = arrayOfNulls<String>(2)
            // A single call fills both slots, so this one packed string must hold both labels.
            unpackStrings("", '\u0012', 3, names, 0)
            // Throws IllegalArgumentException if either slot is still null after unpacking.
            names.requireNoNulls()
        }

        // Reads length-prefixed encoded strings from packed into names, starting at from; returns the next free index.
        private fun unpackStrings(packed: String, firstLength: Char, key: Int, names: Array<String?>, from: Int): Int {
            var next = from
            var length = firstLength.code
            var start = 0
            if (packed.isEmpty()) { names.fill(""); return from }
            while (true) {
                // After the first chunk, one char whose code is the length precedes each following
                // chunk.
                names[next++] = decodeString(key, maskChars(packed.substring(start, start + length)))
                start += length
                if (start >= packed.length) return next
                length = packed[start].code
                start++
            }
        }

        private fun maskChars(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                // Only single-char chunks take this extra XOR; longer ones go to decodeString as
                // is.
                chars[0] = (chars[0].code xor 0x18).toChar()
            }
            return chars
        }

        // Strings are stored XOR-encoded with the key and a repeating 7-value table.
        private fun decodeString(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 82
                    1 -> 27
                    2 -> 33
                    3 -> 62
                    4 -> 110
                    5 -> 9
                    else -> 24
                }
                // Each char is XORed with key xor the table value for index mod 7; e.g. index 8
                // uses the value for index 1.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            // intern returns the JVM's canonical instance, so equal decoded strings share one
            // object.
            return String(chars).intern()
        }
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        scope.apply {
            // Text reads LocalContentColor, so the label is drawn in onError without passing a
            // color.
            CompositionLocalProvider(LocalContentColor provides MaterialTheme.colors.onError) {
                // labels[1] is the second decoded string, used as the key for the translation
                // lookup.
                Text(i18n.tr(labels[1]))
            }
        }
    }
}
