/*
 * Shows one Text whose string is built once, when the file loads, by passing a stored literal
 * through prepare and then decode with key 45.
 */
package compose.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

// The label is stored obfuscated and decoded when the file is loaded.
private val labelText = decode(45, prepare(""))

@Composable
internal fun KitchenSinkFifthTabText() {
    Text(labelText)
}

private fun prepare(value: String): CharArray {
    val chars = value.toCharArray()
    // Only a one-char input gets this extra XOR with its own constant; longer input reaches decode
    // unchanged.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x46).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 123
            1 -> 19
            2 -> 22
            3 -> 105
            4 -> 40
            5 -> 9
            else -> 70
        }
        // The mask repeats every seven chars, so index 8 uses the same mask as index 1.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
