/*
 * Renders a button in a row, labelled with the second entry of a decoded string table and wired to
 * KitchenSink23Action on click. The table is decoded once, on first use: unpack splits the blob
 * into chunks, and each chunk passes through toMaskedChars and then unmask.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

object KitchenSink23 {
    @Composable
    operator fun invoke(scope: RowScope) {
        Button(
            textContent = strings[1],
            onClick = KitchenSink23Action,
        )
    }
}
/**
 * Being lazy, the decode runs only when the label is first read, and later reads reuse the same
 * list.
 */
private val strings by lazy {
    unpack("", 11, 45)
}

// Splits a blob of length-prefixed chunks and unmasks each chunk with the given key.
private fun unpack(blob: String, firstLength: Int, key: Int): List<String> {
    val out = mutableListOf<String>()
    var length = firstLength
    var index = -1
    if (blob.isEmpty()) return List(2) { "" }
    while (true) {
        // Starting index at -1 lets the increment land on 0. On later passes the increment skips
        // the one-char length prefix read below.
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
    // A chunk of one char gets an extra xor before unmask runs.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x28).toChar()
    }
    return chars
}

private fun unmask(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 67
            1 -> 49
            2 -> 91
            3 -> 28
            4 -> 49
            5 -> 27
            else -> 40
        }
        // Xor with the same value undoes itself, so this both masks and unmasks.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
