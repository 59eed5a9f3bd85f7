/*
 * Draws a service's icon from its data URL at a size chosen by the caller. Its alternative text
 * comes from tra, using two entries of a string table plus the service name. The table is built
 * once at file load with the same chunked, position-masked scheme as the button labels, here using
 * a single key of 88.
 */
package compose.components

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.jetbrains.toolbox.datamodel.ServiceInfo
import com.jetbrains.toolbox.i18n.tra
import jewel.ImageFromDataUrl
import org.xnap.commons.i18n.I18n

// Strings are kept encoded and decoded once when the file is loaded.
@Suppress("UNCHECKED_CAST")
private val iconStrings: Array<String> = run {
    val strings = arrayOfNulls<String>(2)
    var index = 0
    val data = ""
    val length = "".length
    // The first chunk is 16 characters long, and each later length is read from the character
    // before its chunk.
    var chunkLength = '\u0010'.code
    var offset = -1
    if (data.isEmpty()) return@run Array(2) { "" }
    while (true) {
        offset++
        strings[index++] = decodeIconString(88, decodeIconChars(data.substring(offset, offset + chunkLength)))
        offset += chunkLength
        // With only one block, the loop ends as soon as the data is used up.
        if (offset >= length) {
            break
        }
        chunkLength = data[offset].code
    }
    strings as Array<String>
}

private fun decodeIconChars(data: String): CharArray {
    val chars = data.toCharArray()
    // Only single-character chunks get an extra XOR with 0x41.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x41).toChar()
    }
    return chars
}

private fun decodeIconString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 113
            1 -> 40
            2 -> 117
            3 -> 66
            4 -> 49
            5 -> 28
            else -> 65
        }
        // Each character is XORed with 88 xor a position mask that repeats every seven characters.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

internal class ServiceIconContent(
    private val serviceInfo: ServiceInfo,
    private val i18n: I18n,
) {
    @Composable
    operator fun invoke(size: Dp) {
        ImageFromDataUrl(
            serviceInfo.iconUrl,
            i18n.tra(iconStrings[0], iconStrings[1] to serviceInfo.name),
            Modifier.size(size),
        )
    }
}
