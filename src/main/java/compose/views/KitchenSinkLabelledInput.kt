/*
 * Shows a labelled text input and, under it, a secondary line with the current value or a
 * fallback. The labels come from a twelve-slot array filled once when the object loads.
 * buildStrings calls unpack on two packed segments and passes the count returned by the first call
 * as the start of the second. invoke keeps the typed text in remembered state and takes the label,
 * placeholder, line prefix and fallback from fixed indexes.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.SecondaryText
import jewel.Input
import jewel.unit

internal object KitchenSinkLabelledInput {
    private val strings = buildStrings()

    private fun buildStrings(): Array<String> {
        val size = 12
        @Suppress("UNCHECKED_CAST")
        val result = arrayOfNulls<String>(size) as Array<String>
        var count = 0

        // Two packed segments, each decoded with its own key
        count = unpack(result, count, "", 7, 99)
        unpack(result, count, "", 27, 87)

        return result
    }

    // The first chunk has the given length; every later chunk is preceded by a char holding its length
    private fun unpack(result: Array<String>, start: Int, packed: String, firstLength: Int, key: Int): Int {
        var count = start
        var length = firstLength
        var index = -1
        // An empty segment resets the whole array to empty strings, not just this segment's slots,
        // and returns start.
        if (packed.isEmpty()) { result.fill(""); return start }
        while (true) {
            index++
            result[count++] = decode(key, prepare(packed.substring(index, index + length)))
            index += length
            if (index >= packed.length) {
                // Returns the next free slot so that a following call can carry on from it.
                return count
            }
            length = packed[index].code
        }
    }

    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 4).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val ch = when (i % 7) {
                0 -> 71
                1 -> 22
                2 -> 62
                3 -> 35
                4 -> 54
                5 -> 81
                else -> 4
            }
            // The mask is chosen by i % 7, so the eighth char (i = 7) reuses the first entry.
            chars[i] = (chars[i].code xor (key xor ch)).toChar()
        }
        return chars.concatToString().intern()
    }

    @Composable
    fun invoke(scope: RowScope) {
        // remember keeps the typed text across recompositions, and the delegate lets the change
        // handler assign it directly.
        var textState by remember { mutableStateOf("") }

        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Input(textState, onValueChange = { textState = it }, label = strings[9], placeholder = strings[3])
            Spacer(Modifier.height(0.75.unit))
            // Current value
            val value = textState.ifEmpty { strings[4] }
            SecondaryText("${strings[0]}$value")
        }
    }
}
