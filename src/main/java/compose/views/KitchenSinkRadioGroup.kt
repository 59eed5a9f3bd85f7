/*
 * Shows a group of three radio items: one tinted with the warning colour, one disabled, and the
 * first selected at the start. The item labels come from a nine-slot array filled in the init
 * block by a single loop that decodes two encoded sources in turn. Once the first source is used
 * up, the loop switches to the second source, its first chunk length and its key, and it stops
 * after the second source. The selection is kept in remembered state and changes through the
 * group's callback.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import jewel.RadioButtonGroup
import jewel.RadioItem
import unnamed.WARNING_TEXT_COLOR

internal object KitchenSinkRadioGroup {
    private val decodedStrings: Array<String>

    // Decodes the encrypted string table in two passes, each with its own key.
    init {
        // Slots start as empty strings, so any slot that decoding does not reach stays empty
        // rather than null.
        val strArr = Array<String?>(9) { "" }
        var index = 0
        var encoded = ""
        var length = encoded.length
        var chunkLength = '\u000b'.code
        var offset = -1
        var key = 87
        var secondPass = false
        // The condition only checks the current source, so an empty first source ends the loop
        // before the second pass.
        while (encoded.isNotEmpty()) {
            offset++
            val chunk = encoded.substring(offset, offset + chunkLength)
            strArr[index++] = decodeString(key, toCharArrayPadded(chunk))
            offset += chunkLength
            // More data follows, so the loop reads the next chunk length and keeps decoding from
            // the same source.
            if (offset < length) {
                chunkLength = encoded[offset].code
                continue
            }
            // Reaching this point a second time means both sources are finished.
            if (secondPass) break
            secondPass = true
            encoded = ""
            length = encoded.length
            // The second source starts with a first chunk of 33 chars, decoded with key 50.
            chunkLength = '!'.code
            offset = -1
            key = 50
        }
        @Suppress("UNCHECKED_CAST")
        decodedStrings = strArr as Array<String>
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        val items = listOf(
            RadioItem(decodedStrings[5], "", decodedStrings[8]),
            RadioItem(decodedStrings[6], "", decodedStrings[3], WARNING_TEXT_COLOR.current),
            RadioItem(decodedStrings[2], "", decodedStrings[4], enabled = false)
        )
        // remember stops the selection from resetting to the first item on each recomposition.
        val selected = remember { mutableStateOf(items.get(0).value) }
        RadioButtonGroup(items, selected.value) { selected.value = it }
    }

    @JvmStatic
    private fun decodeString(key: Int, chars: CharArray): String {
        val length = chars.size
        var index = 0
        while (index < length) {
            val c = chars[index]
            val mask = when (index % 7) {
                0 -> 107
                1 -> 13
                2 -> 42
                3 -> 37
                4 -> 7
                5 -> 112
                else -> 46
            }
            // XOR order does not matter, so this equals code xor (key xor mask).
            chars[index] = (key xor c.code xor mask).toChar()
            index++
        }
        return String(chars).intern()
    }

    @JvmStatic
    private fun toCharArrayPadded(decodedString: String): CharArray {
        var charArray = decodedString.toCharArray()
        if (charArray.size < 2) {
            charArray[0] = (charArray[0].code xor 0x2e).toChar()
        }
        return charArray
    }
}
