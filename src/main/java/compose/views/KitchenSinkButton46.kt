/*
 * Renders a primary jewel Button in a row, labelled with the first entry of a string table and
 * bound to KitchenSinkButton46Click. The table is filled once, on first access to the object. The
 * encoded text is cut into length-prefixed chunks, each chunk is XOR-ed with a key that repeats
 * every seven positions, and the results land in the table in order.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import jewel.Button

object KitchenSinkButton46 {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Passes the singleton click object itself, so the same callback instance is reused on
        // every recomposition.
        Button(strings[0], KitchenSinkButton46Click, primary = true)
    }

    private val strings: Array<String>

    // Decodes the obfuscated string table.
    init {
        val decoded: Array<String?> = Array<String?>(2) { "" }
        var slot: Int = 0
        val encoded: CharSequence = ""
        val encodedLength: Int = encoded.length
        // Length of the first chunk only. Every later length is read from a prefix character.
        var chunkLength: Int = 14
        var offset: Int = -1
        // Offset starts at -1 and becomes 0, so the first chunk is [0, 14). Offset then moves to
        // 14, and the character there gives the next length.
        while (encoded.isNotEmpty()) {
            offset++
            var buffer: CharArray = encoded.substring(offset, offset + chunkLength).toCharArray()
            val chunk: CharArray = buffer
            // A one-character chunk gets an extra XOR with 57 on its first character before the
            // shared loop.
            if (chunk.size < 2) {
                chunk.set(0, chunk.get(0).code.xor(57).toChar())
            }
            var chars: CharArray = chunk
            var k: Int = 63
            var i = 0
            var size = chars.size
            while (i < size) {
                // Example: i = 8 gives i % 7 = 1, so that character is XOR-ed with 63 xor 97 = 94.
                chars[i] = chars[i].code.xor(k xor when (i % 7) {
                    0 -> 103
                    1 -> 97
                    2 -> 120
                    3 -> 91
                    4 -> 64
                    5 -> 101
                    else -> 57
                }).toChar()
                i++
            }
            buffer = chars
            // The slot advances once per chunk, and the table has two slots. intern makes equal
            // labels share one instance.
            decoded.set(slot++, String(buffer).intern())
            offset += chunkLength
            if (offset >= encodedLength) {
                break
            }
            // The next pass's offset++ steps past this length character, so it never appears in a
            // label.
            chunkLength = encoded[offset].code
        }
        strings = decoded as Array<String>
    }
}
