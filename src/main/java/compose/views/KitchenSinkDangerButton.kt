/*
 * Shows a danger-styled button whose label is entry 0 of a string table and whose click does
 * nothing. The table is built inline in the object's init block, which walks length-prefixed
 * chunks and XOR-decodes each one.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import jewel.Button

object KitchenSinkDangerButton {
    @Composable
    operator fun invoke(scope: RowScope) {
        Button(strings[0], KitchenSinkDangerButtonClick, danger = true)
    }

    private val strings: Array<String>

    // Decodes the obfuscated string table.
    init {
        val decoded: Array<String?> = Array<String?>(2) { "" }
        var slot: Int = 0
        val encoded: CharSequence = ""
        val encodedLength: Int = encoded.length
        var chunkLength: Int = 30
        var offset: Int = -1
        // The loop condition doubles as the empty check: with no input, the loop never runs and
        // both slots keep their empty defaults.
        while (encoded.isNotEmpty()) {
            offset++
            var buffer: CharArray = encoded.substring(offset, offset + chunkLength).toCharArray()

            val chunk: CharArray = buffer
            // Only one-char chunks get an extra XOR by 47 first.
            if (chunk.size < 2) {
                chunk.set(0, chunk.get(0).code.xor(47).toChar())
            }
            var chars: CharArray = chunk
            var k: Int = 30
            var i = 0
            var size = chars.size
            while (i < size) {
                // Each char is XORed with k xor the mask for i % 7, so i = 7 reuses the mask of i
                // = 0.
                chars[i] = chars[i].code.xor(k xor when (i % 7) {
                    0 -> 112
                    1 -> 67
                    2 -> 94
                    3 -> 77
                    4 -> 64
                    5 -> 117
                    else -> 47
                }).toChar()
                i++
            }
            buffer = chars
            decoded.set(slot++, String(buffer).intern())
            offset += chunkLength
            if (offset >= encodedLength) {
                break
            }
            chunkLength = encoded[offset].code
        }
        strings = decoded as Array<String>
    }
}
