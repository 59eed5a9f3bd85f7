/*
 * Shows a disabled button labelled with entry 1 of a two-entry table. The table is decoded once,
 * when the object loads, from length-prefixed chunks.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object KitchenSinkDisabledButton {
    // Encoded string table; every entry after the first is prefixed by its length.
    private val strings: Array<String> = run {
        val result = Array(2) { "" }
        var count = 0
        val encoded = ""
        val length = encoded.length
        var chunkLength = 11
        var offset = -1
        // An empty input returns both default empty entries untouched.
        if (encoded.isEmpty()) return@run result
        while (true) {
            // The first chunk is 11 chars long, starting at 0. The char at index 11 then gives the
            // next length, and that chunk starts at 12.
            offset++
            result[count++] = decode(82, maskSingleChar(encoded.substring(offset, offset + chunkLength)))
            offset += chunkLength
            if (offset >= length) {
                break
            }
            chunkLength = encoded[offset].code
        }
        result
    }

    val content: @Composable RowScope.() -> Unit = {
        Button(strings[1], onClick = {}, enabled = false)
    }

    private fun maskSingleChar(text: String): CharArray {
        val chars = text.toCharArray()
        // Only one-char chunks get an extra XOR by 0x78.
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x78).toChar()
        }
        return chars
    }

    private fun decode(seed: Int, chars: CharArray): String {
        for (index in chars.indices) {
            // The mask cycles with period 7, so index 10 uses the entry for 3.
            val mask = when (index % 7) {
                0 -> 87
                1 -> 41
                2 -> 110
                3 -> 124
                4 -> 114
                5 -> 21
                else -> 120
            }
            chars[index] = (chars[index].code xor (seed xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
