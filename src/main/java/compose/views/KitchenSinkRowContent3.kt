/*
 * Shows one Button in a row, labelled with the first entry of a string table that is decoded once
 * when the file loads. The table is filled by walking a blob of length-prefixed segments, passing
 * each through prepare and then decode.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

// Label strings are stored obfuscated in one packed blob and decoded when the file is loaded.
private val packedStrings: Array<String> = run {
    val result = Array(2) { "" }
    var index = 0
    val blob = ""
    val length = blob.length
    // Only the first segment's length is fixed here; each later length is read from the character
    // right after the previous segment.
    var segmentLength = '\u0012'.code
    var position = -1
    if (blob.isEmpty()) return@run result
    while (true) {
        // Incrementing first skips the length character, so the substring starts at the segment's
        // first character.
        position++
        result[index++] = decode(35, prepare(blob.substring(position, position + segmentLength)))
        position += segmentLength
        if (position >= length) {
            break
        }
        segmentLength = blob[position].code
    }
    result
}

private val buttonText = packedStrings[0]

@Composable
internal fun RowScope.KitchenSinkRowContent3() {
    // The button is always enabled, and clicking it does nothing.
    Button(
        textContent = buttonText,
        onClick = {},
        enabled = true
    )
}

private fun prepare(value: String): CharArray {
    val chars = value.toCharArray()
    // Only a one-character segment gets this extra XOR with 0x55; longer segments pass through
    // unchanged.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x55).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The mask repeats every seven characters, so index 8 uses the same mask as index 1; each
        // character is XORed with key xor mask.
        val mask = when (i % 7) {
            0 -> 120
            1 -> 93
            2 -> 10
            3 -> 81
            4 -> 16
            5 -> 111
            else -> 85
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    // Interning returns the shared pooled instance for equal strings.
    return String(chars).intern()
}
