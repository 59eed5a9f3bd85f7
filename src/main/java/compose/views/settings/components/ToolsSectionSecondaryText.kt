/*
 * Decodes the secondary text's strings on first access into a two-entry table and shows the first
 * entry, translated, through SecondaryText.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import compose.components.decorations.SecondaryText
import org.xnap.commons.i18n.I18n

// Strings are stored encoded and decoded when this file is first used
private val secondaryTextStrings: Array<String?> = run {
    val encoded = ""
    val strings = arrayOfNulls<String>(2)
    var count = 0
    val length = encoded.length
    var chunkLength = 9
    var offset = -1
    if (encoded.isEmpty()) return@run Array<String?>(2) { "" }
    while (true) {
        offset++
        strings[count++] = unmaskSecondaryText(5, prepareSecondaryText(encoded.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) {
            break
        }
        chunkLength = encoded[offset].code
    }
    strings
}

private fun prepareSecondaryText(value: String): CharArray {
    val chars = value.toCharArray()
    // Only one-character chunks get this extra XOR before unmasking.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x2a).toChar()
    }
    return chars
}

private fun unmaskSecondaryText(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 22
            1 -> 57
            2 -> 120
            3 -> 52
            4 -> 108
            5 -> 56
            else -> 42
        }
        // The key is combined with a mask picked by index modulo 7, that value is XORed into the
        // character, and the finished string is interned.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

internal fun ToolsSectionSecondaryText(i18n: I18n): @Composable () -> Unit = {
    SecondaryText(text = i18n.tr(secondaryTextStrings[0]))
}
