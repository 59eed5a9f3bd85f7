/*
 * Shows one Text whose label is computed a single time, at file load, by feeding a stored literal
 * through prepare and then decode with key 104.
 */
package compose.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

// The label is stored obfuscated and decoded when the file is loaded.
private val labelText = decode(104, prepare(""))

@Composable
internal fun KitchenSinkFourthTabText() {
    Text(labelText)
}

private fun prepare(value: String): CharArray {
    val chars = value.toCharArray()
    // The one-char case gets its own XOR here; any other length goes to decode untouched.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x44).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 35
            1 -> 54
            2 -> 51
            3 -> 20
            4 -> 31
            5 -> 8
            else -> 68
        }
        // XOR with the same key and mask is its own inverse; index 7 wraps back to the first mask.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
