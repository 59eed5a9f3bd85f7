/*
 * Renders one enabled LinkButton whose label is entry 0 of a string table and whose click handler
 * does nothing. On object initialization, buildStrings walks a packed string chunk by chunk,
 * reading each next chunk's length from a prefix char. Each chunk is XOR-decoded through
 * decodeChars and then decodeString with key 35.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.components.LinkButton

internal object KitchenSink7 {
    @Composable
    operator fun invoke(scope: RowScope) {
        LinkButton(strings[0], onClick = {}, enabled = true)
    }

    private val strings: Array<String> = buildStrings()

    private fun decodeString(key: Int, string: CharArray): String {
        for (i in string.indices) {
            // Each position's char is XORed with 35 combined with a seven-step cycling mask; index
            // 3 uses 35 xor 81.
            string[i] = (string[i].code xor (key xor when (i % 7) {
                0 -> 38
                1 -> 7
                2 -> 26
                3 -> 81
                4 -> 119
                5 -> 116
                else -> 18
            })).toChar()
        }
        // Interning returns the pooled instance, so equal decoded strings share one object.
        return String(string).intern()
    }

    private fun decodeChars(chars: String): CharArray = chars.toCharArray().apply {
        if (size < 2) this[0] =
            (this[0].code xor 18).toChar()
    }

    // Unpacks the length-prefixed, XOR-encoded string table.
    private fun buildStrings(): Array<String> {
        val strings = Array(2) { "" }
        var nextStringIndex = 0
        val packed = ""
        val length = packed.length
        var chunkLength = 20
        var offset = -1
        if (packed.isEmpty()) return strings
        while (true) {
            // The first pass moves offset from -1 to 0, and the first chunk has a fixed length of
            // 20 with no prefix.
            offset++
            strings[nextStringIndex++] = decodeString(35, decodeChars(packed.substring(offset, offset + chunkLength)))
            offset += chunkLength
            if (offset >= length) break
            // The prefix char's code sets the length of the following chunk.
            chunkLength = packed[offset].code
        }
        return strings
    }
}
