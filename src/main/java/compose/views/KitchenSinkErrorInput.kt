/*
 * Shows an input that is flagged as an error while it is empty, with its text held in remembered
 * state. The label and placeholder come from a list built at file load by joining two unpacked
 * blocks.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import jewel.Input

object KitchenSinkErrorInput {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The handler below is remembered with this state object as its key, so it stays the same
        // instance across recompositions.
        val text = remember { mutableStateOf("") }
        Input(
            value = text.value,
            onValueChange = remember(text) { { value: String -> text.value = value } },
            label = strings[0],
            placeholder = strings[2],
            isError = text.value.isEmpty()
        )
    }
}

/**
 * Indices run across both blocks, so which block entry 2 comes from depends on how many chunks the
 * first block yields. An empty block contributes three entries.
 */
private val strings: List<String> = unpack("", 15, 109) + unpack("", 11, 108)

// Splits a blob of length-prefixed chunks and unmasks each chunk with the given key.
private fun unpack(blob: String, firstLength: Int, key: Int): List<String> {
    val out = mutableListOf<String>()
    var length = firstLength
    var index = -1
    if (blob.isEmpty()) return List(3) { "" }
    while (true) {
        index++
        out.add(unmask(key, toMaskedChars(blob.substring(index, index + length))))
        index += length
        if (index >= blob.length) {
            break
        }
        length = blob[index].code
    }
    return out
}

/**
 * Private top-level helpers are scoped to their file, so these do not clash with the same-named
 * helpers in other files.
 */
private fun toMaskedChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x21).toChar()
    }
    return chars
}

private fun unmask(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 124
            1 -> 65
            2 -> 92
            3 -> 61
            4 -> 110
            5 -> 111
            else -> 33
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
