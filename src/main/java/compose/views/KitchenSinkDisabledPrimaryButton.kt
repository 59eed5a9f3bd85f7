/*
 * Shows a disabled primary button labelled with entry 0 of a two-slot table. The init block fills
 * the table once, when the object loads, by decoding length-prefixed chunks with key 53.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object KitchenSinkDisabledPrimaryButton {
    private val decodedStrings: Array<String>

    // Decodes the encrypted string table; each chunk's length precedes it.
    init {
        val strArr = Array<String?>(2) { "" }
        var index = 0
        val encoded = ""
        val length = encoded.length
        var chunkLength = 20
        var offset = -1
        // The loop condition is the empty check: no input leaves both slots as empty strings.
        while (encoded.isNotEmpty()) {
            // The first chunk is 20 chars long, starting at offset 0. Each following chunk starts
            // one past its length char.
            offset++
            strArr[index++] = decodeString(53, toCharArrayPadded(encoded.substring(offset, offset + chunkLength)))
            offset += chunkLength
            if (offset >= length) break
            chunkLength = encoded[offset].code
        }
        @Suppress("UNCHECKED_CAST")
        decodedStrings = strArr as Array<String>
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        Button(decodedStrings[0], {}, enabled = false, primary = true)
    }

    @JvmStatic
    private fun decodeString(key: Int, chars: CharArray): String {
        val length = chars.size
        var index = 0
        while (index < length) {
            val c = chars[index]
            val mask = when (index % 7) {
                0 -> 126
                1 -> 7
                2 -> 66
                3 -> 41
                4 -> 71
                5 -> 67
                else -> 19
            }
            // key xor c xor mask equals c xor (key xor mask), the same per-char scheme the other
            // tables use, with the mask chosen by index % 7.
            chars[index] = (key xor c.code xor mask).toChar()
            index++
        }
        return String(chars).intern()
    }

    @JvmStatic
    private fun toCharArrayPadded(decodedString: String): CharArray {
        var charArray = decodedString.toCharArray()
        if (charArray.size < 2) {
            // Only a one-char input gets an extra XOR by 0x13.
            charArray[0] = (charArray[0].code xor 0x13).toChar()
        }
        return charArray
    }
}
