/*
 * Composable body that stacks a semibold subtitle1 heading, translated from slot 0 of a decoded
 * string table, above a description taken from a shared Ref.ObjectRef. The description is read
 * from the ref's element whenever invoke composes, so the holder of the same ref decides what text
 * is shown. The companion fills the eight-slot table once, using decodeStrings to split the
 * sources into chunks and decodeString to XOR each chunk.
 */
package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import jewel.unit

import kotlin.jvm.internal.Ref

import org.xnap.commons.i18n.I18n

internal class ManuallyInstalledToolRowContent(private val i18n: I18n, private val descriptionText: Ref.ObjectRef<String>) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = i18n.tr(strings[0]),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.subtitle1
            )
            // Adds vertical space of half the jewel unit between the heading and the description.
            Spacer(modifier = Modifier.height(0.5.unit))
            // Ref is a plain holder, not Compose state, so changing element does not by itself
            // cause recomposition.
            Text(text = descriptionText.element)
        }
    }


    companion object {
        private val strings: Array<String> = decodeStrings()

        // Decodes the string table: chunks are read with key 81 first, then with key 17 from a second source
        private fun decodeStrings(): Array<String> {
            // count advances once per decoded chunk, so the two sources together may hold at most
            // eight chunks before indexing fails.
            val strings = Array<String>(8) { "" }
            var count = 0
            var string = ""
            var len = string.length
            var c = '\u000c'
            var i = -1
            if (string.isEmpty()) return strings
            outer@ while (true) {
                var x = 81
                i++
                var str = string.substring(i, i + c.code)
                var n = -1
                while (true) {
                    val chars = str.toCharArray()
                    // A one-character chunk is XORed with 81 first, whatever the current key x is.
                    if (chars.size < 2) {
                        chars[0] = (chars[0].code xor 81).toChar()
                    }
                    strings[count++] = decodeString(x, chars)
                    i += c.code
                    // n is -1 while the first source is read and 0 once the second has started, so
                    // reaching the end either switches sources or stops decoding.
                    if (n == 0) {
                        if (i < len) {
                            c = string[i]
                        } else {
                            break@outer
                        }
                    } else {
                        if (i < len) {
                            c = string[i]
                            continue@outer
                        }
                        // When the first source runs out, reading restarts on a second source with
                        // initial length 'J' (74) and key 17.
                        string = ""
                        len = string.length
                        c = 'J'
                        i = -1
                    }
                    x = 17
                    i++
                    str = string.substring(i, i + c.code)
                    n = 0
                }
            }
            return strings
        }

        private fun decodeString(i: Int, chars: CharArray): String {
            val length = chars.size
            var j = 0
            while (length > j) {
                val c = chars[j]
                // The key is the initial value XOR a constant chosen by j mod 7; for example, with
                // x = 17 at j = 0 the key is 17 xor 24 = 9.
                val i2 = i xor when (j.rem(7)) {
                    0 -> 24
                    1 -> 30
                    2 -> 21
                    3 -> 83
                    4 -> 62
                    5 -> 54
                    else -> 81
                }
                chars[j] = (c.code xor i2).toChar()
                ++j
            }
            return String(chars).intern()
        }
    }
}
