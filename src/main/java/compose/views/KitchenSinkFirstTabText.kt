/*
 * Shows one Text whose label is worked out once, at file load, by running a stored literal through
 * prepare and then decode with key 4.
 */
package compose.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

// The label is stored obfuscated and decoded when the file is loaded.
private val labelText = decode(4, prepare(""))

@Composable
internal fun KitchenSinkFirstTabText() {
    Text(labelText)
}

private fun prepare(value: String): CharArray {
    val chars = value.toCharArray()
    // The extra flip applies only when there is exactly one char; an empty or longer input is
    // returned as is.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x29).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 120
            1 -> 111
            2 -> 103
            3 -> 37
            4 -> 123
            5 -> 7
            else -> 41
        }
        // Each char is XORed with key xor mask; index 9 takes the mask for 9 % 7 = 2.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
