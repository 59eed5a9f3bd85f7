/*
 * Builds a three-entry label table once, at file load, by walking a blob of length-prefixed
 * segments and XOR-decoding each one. It then shows entry 1 as a link, and clicking the link
 * navigates to the agreement screen.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.components.Link
import navigation.LocalNavigator
import navigation.Screen

// Label strings are stored obfuscated in one packed blob and decoded when the file is loaded.
private val packedStrings: Array<String> = run {
    val result = Array(3) { "" }
    var index = 0
    val blob = ""
    val length = blob.length
    var segmentLength = '\u001c'.code
    var position = -1
    if (blob.isEmpty()) return@run result
    while (true) {
        // Steps over the length char. The first segment starts at 0. After a 28-char segment
        // ending at index 27, the next length sits at 28 and its segment starts at 29.
        position++
        result[index++] = decode(85, prepare(blob.substring(position, position + segmentLength)))
        position += segmentLength
        if (position >= length) {
            break
        }
        segmentLength = blob[position].code
    }
    result
}

private val linkText = packedStrings[1]

@Composable
internal fun RowScope.KitchenSinkAgreementLink() {
    val navigator = LocalNavigator.current
    Link(
        text = linkText,
        onClick = { navigator.navigate(Screen.EndUserAgreement) }
    )
}

private fun prepare(value: String): CharArray {
    val chars = value.toCharArray()
    // Only one-char segments get this extra XOR by 2 before the cycling mask is applied.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 2).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 85
            1 -> 62
            2 -> 107
            3 -> 75
            4 -> 37
            5 -> 59
            else -> 2
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
