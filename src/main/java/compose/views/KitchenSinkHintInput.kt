/*
 * Shows a text input with a placeholder and a hint, and below it a secondary line that echoes what
 * was typed, or a fallback when nothing has been typed. Its labels come from a twelve-slot table
 * filled once by two decodeBlob calls, each with its own first-chunk length and key. count is
 * shared, so the second blob continues where the first stopped. invoke keeps the typed text in a
 * remembered MutableState and reads and writes it only through readInput and writeInput.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.SecondaryText
import jewel.Input
import jewel.unit

@Suppress("ktlint")
internal object KitchenSinkHintInput {
    // Each blob holds encoded chunks; every chunk after the first is preceded by its length.
    private val strings: Array<String> = run {
        val decoded = arrayOfNulls<String>(12)
        var count = 0
        // Appends decoded chunks to decoded, starting at the shared count. The first chunk is
        // firstLength chars long; each later chunk is preceded by a char that holds its length.
        fun decodeBlob(blob: String, firstLength: Int, key: Int) {
            var chunkLength = firstLength
            var position = -1
            if (blob.isEmpty()) return decoded.fill("")
            while (true) {
                position++
                decoded[count++] =
                    decryptString(key, prepareChars(blob.substring(position, position + chunkLength)))
                position += chunkLength
                if (position >= blob.length) break
                // The length char read here is skipped by the position++ at the top of the loop,
                // which keeps position on the first char of each chunk.
                chunkLength = blob[position].code
            }
        }
        decodeBlob("", 28, 61)
        decodeBlob("", 'J'.code, 31)
        // The unchecked cast assumes every one of the twelve slots has been written before the
        // table is indexed.
        @Suppress("UNCHECKED_CAST")
        decoded as Array<String>
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        val inputState: MutableState<String> = remember { mutableStateOf("") }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Input(
                value = readInput(inputState),
                onValueChange = remember(inputState) { { text: String -> writeInput(inputState, text) } },
                placeholder = strings[6],
                hint = strings[1],
            )
            Spacer(modifier = Modifier.height(0.75.unit))
            // The prefix strings[8] is always shown, followed by the typed text or, when that is
            // empty, strings[11].
            SecondaryText(
                text = (strings[8] +
                    readInput(inputState).ifEmpty { strings[11] }),
            )
        }
    }

    private fun readInput(state: MutableState<String>): String {
        return state.value
    }

    private fun writeInput(
        state: MutableState<String>,
        value: String,
    ) {
        // Writing to the state triggers recomposition, so both the input and the echo line show
        // the new text.
        state.value = value
    }

    private fun prepareChars(value: String): CharArray {
        val chars = value.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x63).toChar()
        }
        return chars
    }

    private fun decryptString(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 15
                1 -> 60
                2 -> 36
                3 -> 7
                4 -> 115
                5 -> 102
                else -> 99
            }
            // Index 10 takes the mask for 10 % 7 = 3. The char code is XORed with key xor mask.
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
