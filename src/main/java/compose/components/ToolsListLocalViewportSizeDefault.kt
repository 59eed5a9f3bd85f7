/*
 * Supplies a default for an IntSize provider that never returns a size: invoking it always throws
 * IllegalStateException through error(), with a message decoded once when the object is
 * initialised. toXorChars and decodeString rewrite the same char array in place before it becomes
 * an interned string.
 */
package compose.components

import androidx.compose.ui.unit.IntSize

internal object ToolsListLocalViewportSizeDefault : () -> IntSize {
    override operator fun invoke(): IntSize {
        error(message)
    }

    // XORs each char with the key and a 7-step rotating table
    private fun decodeString(param: Int, charArray: CharArray): String {
        var i = 0
        // The key for the char at i is param xor the table entry for i % 7, so the pattern repeats
        // every seven chars.
        while (charArray.size.compareTo(i) > 0) {
            charArray[i] = charArray[i].code
                .xor(
                    param
                        .xor(
                            when (i % 7) {
                                0 -> 97
                                1 -> 46
                                2 -> 109
                                3 -> 25
                                4 -> 99
                                5 -> 92
                                else -> 45
                            }
                        )
                )
                .toChar()
            i += 1
        }
        return (String(charArray) as java.lang.String)
            .intern()
    }

    private fun toXorChars(str: String): CharArray {
        val charArray = str
            .toCharArray()
        // Only a one-char array gets an extra XOR with 45; other lengths are returned as they are.
        val resultArray = if (charArray.size == 1) {
            charArray[0] = charArray[0].code.xor(45).toChar()
            charArray
        } else {
            charArray
        }
        return resultArray
    }

    /**
     * Decoded once when the object loads, not on every call.
     */
    private val message = decodeString(61, toXorChars(""))
}
