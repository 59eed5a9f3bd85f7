/*
 * Draws the context-help icon and gives it an accessibility description taken from a two-entry
 * string table. The table is built once, when the object is first used. A packed string is cut
 * into chunks, each chunk is run through prepareChars and then decode with seed 34, and the
 * results are stored in order. invoke then reads entry 1.
 */
package compose.views

import androidx.compose.material.Icon as MaterialIcon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import jewel.icons.Icon
import jewel.icons.icon.ContextHelp

internal object KitchenSinkHelpIcon {
    // Packed string table: chunks are length-prefixed and decoded with a fixed seed
    private val decodedStrings: Array<String> = run {
        val strings = Array(2) { "" }
        var index = 0
        val packed = ""
        val length = packed.length
        var chunkLength = 8
        var position = -1
        // For an empty packed string, both entries keep their initial empty strings.
        if (packed.isEmpty()) return@run strings
        while (true) {
            // position starts at -1, so this increment puts it at 0 for the first chunk. For later
            // chunks it steps over the length char that was just read.
            position++
            strings[index++] = decode(34, prepareChars(packed.substring(position, position + chunkLength)))
            position += chunkLength
            if (position >= length) {
                break
            }
            // The char that follows a chunk gives the next chunk's length as its code; a char with
            // code 5 means the next five chars form one string.
            chunkLength = packed[position].code
        }
        strings
    }

    @Composable
    operator fun invoke(
            modifier: Modifier
    ) {
        MaterialIcon(
            imageVector = Icon.ContextHelp,
            contentDescription = decodedStrings[1],
            modifier = modifier
        )
    }

    private fun prepareChars(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x2b).toChar()
        }
        return chars
    }

    private fun decode(seed: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val key = when (i % 7) {
                0 -> 17
                1 -> 85
                2 -> 92
                3 -> 44
                4 -> 26
                5 -> 18
                else -> 43
            }
            // The mask cycles every seven chars, so index 9 uses the entry for 9 % 7 = 2.
            chars[i] = (chars[i].code xor (seed xor key)).toChar()
        }
        return String(chars).intern()
    }
}
