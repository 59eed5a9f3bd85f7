/*
 * Shows a disabled input whose label and placeholder are both entry 0 of a lazily unpacked list,
 * and whose value is entry 2. The change handler does nothing, so the value never changes.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Input

object KitchenSinkDisabledInput {
    @Composable operator fun invoke(scope: RowScope){
        Input(
            placeholder = strings[0],
            label = strings[0],
            value = strings[2],
            onValueChange = KitchenSinkDisabledInputChange,
            enabled = false
        )
    }
}

/**
 * by lazy defers unpacking to the first composition that reads the list. Its default mode makes
 * sure this happens only once, even across threads.
 */
private val strings by lazy {
    unpack("", 14, 23)
}

// Splits a blob of length-prefixed chunks and unmasks each chunk with the given key.
private fun unpack(blob: String, firstLength: Int, key: Int): List<String> {
    val out = mutableListOf<String>()
    var length = firstLength
    var index = -1
    // An empty blob gives a fixed three-entry list. Otherwise the list has one entry per chunk, so
    // reading index 2 needs at least three chunks.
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

private fun toMaskedChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x6b).toChar()
    }
    return chars
}

private fun unmask(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 51
            1 -> 23
            2 -> 107
            3 -> 70
            4 -> 106
            5 -> 4
            else -> 107
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
