/*
 * Shows a demo wizard pager over ten pages, with two links that jump to the first and last page.
 * One remembered page index is shared by the pager's callback and both links, so each of them
 * moves the others' view. The label comes from a table that decodeStrings unpacks from two
 * length-prefixed segments. Each chunk goes through maskChars and then decodeChars, with key 19
 * for the first segment and key 9 for the second.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import compose.components.LinkButton
import compose.components.WizardPager

import jewel.Label
import jewel.unit

internal object KitchenSinkWizardPager {
    /**
     * invoke is declared as an operator extension on RowScope, so it needs a RowScope receiver
     * inside this object's scope.
     */
    @Composable
    operator fun RowScope.invoke() {
        // Pages are numbered 0 to 9, so the "last" link below sets maxPage - 1 = 9.
        val maxPage = 10
        // The page index is remembered across recompositions and starts at the first page.
        val pageState = remember { mutableStateOf(0) }
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Label(strings[7])
            Spacer(Modifier.width(1.unit))
            // The pager reports the new page through the trailing lambda, which stores it in the
            // shared state.
            WizardPager(pageState.value, maxPage, false) { pageState.value = it }
            Spacer(Modifier.width(2.unit))
            LinkButton("", { pageState.value = 0 })
            Spacer(Modifier.width(1.unit))
            LinkButton("", { pageState.value = maxPage - 1 })
        }
    }

    private val strings = decodeStrings()

    // Builds the string table from its two encoded segments.
    @Suppress("UNCHECKED_CAST")
    private fun decodeStrings(): Array<String> {
        val table = arrayOfNulls<String>(11)
        var count = 0
        var encoded = ""
        var length = encoded.length
        var chunkLength = '\u001c'.code
        var position = -1
        var key = 19
        var lastSegment = false
        // With no packed text, this returns a fresh array of eleven empty strings instead of the
        // table of nulls.
        if (encoded.isEmpty()) return Array(11) { "" }
        while (true) {
            position++
            val chunk = encoded.substring(position, position + chunkLength)
            table[count++] = decodeChars(key, maskChars(chunk))
            position += chunkLength
            if (position < length) {
                // A non-final chunk is followed by the length of the next chunk, stored as a char
                // code.
                chunkLength = encoded[position].code
                continue
            }
            // After the last segment the loop ends; otherwise it resets its offset, length, key
            // and first chunk length for the second segment.
            if (lastSegment) break
            lastSegment = true
            encoded = ""
            length = encoded.length
            chunkLength = '!'.code
            position = -1
            key = 9
        }
        // The cast from an array of nullable strings is unchecked, which the annotation above
        // suppresses.
        return table as Array<String>
    }

    private fun maskChars(value: String): CharArray {
        val chars = value.toCharArray()
        // A chunk shorter than two characters gets its first character XORed with 6, so a chunk
        // must not be empty.
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 6).toChar()
        }
        return chars
    }

    /**
     * Each position's key combines the segment key with a mask chosen by index % 7.
     */
    private fun decodeChars(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 27
                1 -> 26
                2 -> 8
                3 -> 11
                4 -> 6
                5 -> 80
                else -> 6
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
