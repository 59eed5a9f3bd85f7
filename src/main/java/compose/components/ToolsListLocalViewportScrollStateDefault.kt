/*
 * Supplies a default for a ScrollState provider that never returns a value: calling the object
 * always throws IllegalStateException through error(), carrying a message built once when the
 * object is initialised. The message is produced by toXorChars and then decodeString, which change
 * the same char array in place before turning it into an interned string.
 */
package compose.components

import androidx.compose.foundation.ScrollState

internal object ToolsListLocalViewportScrollStateDefault : () -> ScrollState {
    override operator fun invoke(): ScrollState {
        error(message)
    }

    // XORs each char with the key and a 7-step rotating table
    private fun decodeString(param: Int, charArray: CharArray): String {
        var i = 0
        // Loops while i is below the array size; each char's key is param xor the table entry
        // picked by i % 7, so the key pattern repeats every seven chars.
        while (charArray.size.compareTo(i) > 0) {
            charArray[i] = charArray[i].code
                .xor(
                    param
                        .xor(
                            when (i % 7) {
                                0 -> 39
                                1 -> 127
                                2 -> 58
                                3 -> 97
                                4 -> 109
                                5 -> 21
                                else -> 79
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
        // Only a one-char array gets an extra XOR with 79 here; longer arrays pass through
        // unchanged.
        val resultArray = if (charArray.size == 1) {
            charArray[0] = charArray[0].code.xor(79).toChar()
            charArray
        } else {
            charArray
        }
        return resultArray
    }

    /**
     * Built once at object initialisation, so invoke never decodes again.
     */
    private val message = decodeString(18, toXorChars(""))
}
