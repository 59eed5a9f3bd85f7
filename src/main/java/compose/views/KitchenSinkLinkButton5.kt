/*
 * Shows a LinkButton in a row, labelled with the second entry of a string table and wired to
 * KitchenSinkLinkButton5Click. The table is built once in the initializer by splitting the encoded
 * text into length-prefixed chunks. Each character is XOR-ed with 76 combined with a value chosen
 * by its position modulo seven, and each result fills the next slot.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.components.LinkButton

object KitchenSinkLinkButton5 {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Reads slot 1, the second decoded chunk.
        LinkButton(strings[1], KitchenSinkLinkButton5Click)
    }

    private val strings: Array<String>

    // Decodes the obfuscated string table.
    init {
        val decoded: Array<String?> = Array<String?>(2) { "" }
        var slot: Int = 0
        val encoded: CharSequence = ""
        val encodedLength: Int = encoded.length
        // Initial chunk length. The first chunk is [0, 11), and the character at index 11 gives
        // the next length.
        var chunkLength: Int = 11
        var offset: Int = -1
        while (encoded.isNotEmpty()) {
            offset++
            var buffer: CharArray = encoded.substring(offset, offset + chunkLength).toCharArray()
            val chunk: CharArray = buffer
            // Extra XOR with 44 for chunks of a single character.
            if (chunk.size < 2) {
                chunk.set(0, chunk.get(0).code.xor(44).toChar())
            }
            var chars: CharArray = chunk
            var k: Int = 76
            var i = 0
            var size = chars.size
            while (i < size) {
                // At i = 0 the key is 76 xor 24 = 84, and at i % 7 == 6 it is 76 xor 44 = 96.
                chars[i] = chars[i].code.xor(k xor when (i % 7) {
                    0 -> 24
                    1 -> 26
                    2 -> 94
                    3 -> 1
                    4 -> 46
                    5 -> 56
                    else -> 44
                }).toChar()
                i++
            }
            buffer = chars
            // Two slots exist, so each pass fills the next in order.
            decoded.set(slot++, String(buffer).intern())
            offset += chunkLength
            if (offset >= encodedLength) {
                break
            }
            // The following offset++ skips this length character, so the next chunk starts one
            // past it.
            chunkLength = encoded[offset].code
        }
        strings = decoded as Array<String>
    }
}
