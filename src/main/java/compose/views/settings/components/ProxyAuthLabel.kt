/*
 * Renders one translated label inside a form label entry. The label text is read from a string
 * table held by the companion, which the file-private helpers fill once, when the class is first
 * loaded. decodeStrings cuts the packed text into chunks, toChars adjusts chunks that are one
 * character long, and decode unmasks every character and interns the result.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import compose.components.form.LabelEntry
import jewel.Label
import org.xnap.commons.i18n.I18n

internal class ProxyAuthLabel (
    private val i18n: I18n
) {

    @Composable
    operator fun invoke() {
        // The entry at index 1 goes through i18n.tr on every composition, so translation follows
        // the current locale and is not fixed when the table is built.
        LabelEntry(
            content = {
                Label(
                    text = i18n.tr(decodedStrings[1]),
                )
            }
        )
    }

    private companion object {
        // Strings are stored encoded and decoded once when the class is loaded.
        val decodedStrings: Array<String?> = "".decodeStrings(
            3, 28, 25)
    }
}

// Splits the encoded text into chunks, each chunk's length given by the char before it.
private fun String.decodeStrings(count: Int, firstLength: Int, key: Int): Array<String?> {
    val strings = arrayOfNulls<String>(count)
    var index = 0
    var length = firstLength
    // position starts at -1 because each pass first steps over one character, the length prefix.
    // Example with firstLength 28: the first chunk is chars 0..27, position becomes 28, the char
    // there gives the next length, and the next chunk starts at 29.
    var position = -1
    // An empty source returns count empty strings at once, so in that case no entry is left null.
    if (isEmpty()) return Array(count) { "" }
    while (true) {
        position++
        strings[index++] = decode(key, toChars(substring(position, position + length)))
        position += length
        if (position >= this.length) {
            break
        }
        length = this[position].code
    }
    return strings
}

private fun toChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        // A one-character chunk gets an extra xor before the shared unmasking step.
        chars[0] = (chars[0].code xor 0x47).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The mask repeats every 7 characters. With key 25 at index 0, the char is xored with 25
        // xor 103 = 126; index 7 uses that same mask again.
        val mask = when (i % 7) {
            0 -> 103
            1 -> 102
            2 -> 100
            3 -> 28
            4 -> 125
            5 -> 38
            else -> 71
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    // intern makes equal decoded strings share one instance.
    return String(chars).intern()
}
