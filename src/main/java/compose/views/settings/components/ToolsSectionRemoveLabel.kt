/*
 * Keeps the remove label's text encoded, decodes it on first use into a two-entry table, and shows
 * the first entry, translated, as a Text.
 */
package compose.views.settings.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import org.xnap.commons.i18n.I18n

// Strings are stored encoded and decoded when this file is first used
private val removeLabelStrings: Array<String?> = run {
    val encoded = ""
    val strings = arrayOfNulls<String>(2)
    var count = 0
    val length = encoded.length
    var chunkLength = 0x9d
    // Starts at -1 so that each loop pass can step over one length character, and the first pass
    // lands on index 0.
    var offset = -1
    if (encoded.isEmpty()) return@run Array<String?>(2) { "" }
    while (true) {
        offset++
        strings[count++] = unmaskRemoveLabel(81, prepareRemoveLabel(encoded.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) {
            break
        }
        // The character right after a chunk gives the next chunk's length, and the next offset++
        // skips over it.
        chunkLength = encoded[offset].code
    }
    strings
}

private fun prepareRemoveLabel(value: String): CharArray {
    val chars = value.toCharArray()
    // Only one-character chunks get this extra XOR before the shared unmasking.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x75).toChar()
    }
    return chars
}

private fun unmaskRemoveLabel(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 99
            1 -> 66
            2 -> 9
            3 -> 20
            4 -> 97
            5 -> 11
            else -> 117
        }
        // Each character is XORed with the key combined with a mask chosen by its index modulo 7,
        // so the masks repeat every seven characters.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

internal fun ToolsSectionRemoveLabel(i18n: I18n): @Composable () -> Unit = {
    Text(text = i18n.tr(removeLabelStrings[0]))
}
