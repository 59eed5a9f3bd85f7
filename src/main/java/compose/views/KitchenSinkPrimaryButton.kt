/*
 * Shows a primary button whose label is the first entry of a two-slot string table decoded once
 * when the object loads. The loop takes a first chunk of 21 chars, then reads a length char before
 * each later chunk. prepare and decode turn each chunk into a string using key 33.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import jewel.Button

object KitchenSinkPrimaryButton {

    // Packed blob: every entry after the first is preceded by a char holding its length.
    @Suppress("UNCHECKED_CAST")
    private val strings: Array<String> = run {
        val result = arrayOfNulls<String>(2)
        var index = 0
        val packed = ""
        var length = 21
        var offset = 0
        // An empty blob produces two empty strings without entering the loop.
        if (packed.isEmpty()) return@run Array(2) { "" }
        while (true) {
            result[index++] = decode(33, prepare(packed.substring(offset, offset + length)))
            offset += length
            if (offset >= packed.length) break
            length = packed[offset].code
            // offset starts at 0 here, so it is moved past the length char after reading it rather
            // than at the top of the loop.
            offset++
        }
        result as Array<String>
    }

    @Composable
    operator fun invoke(scope: RowScope) = scope.run { // this applies the extension function scope.
        // The click handler is empty, so pressing the button changes no state.
        Button(strings[0], onClick = {

        }, primary = true)
    }

    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size < 2)
            chars[0] = (chars[0].code xor 0x37).toChar()
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 126
                1 -> 88
                2 -> 75
                3 -> 68
                4 -> 5
                5 -> 104
                else -> 55
            }
            // Index 12 uses the mask for 12 % 7 = 5.
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
