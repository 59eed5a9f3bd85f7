/*
 * Renders a single text label. The label is computed once, when the file's top-level properties
 * are initialized: prepare and then decode run with key 105 on a fixed string.
 */
package compose.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

// The label is stored obfuscated and decoded when the file is loaded.
private val labelText = decode(105, prepare(""))

@Composable
internal fun KitchenSinkThirdTabText() {
    Text(labelText)
}

private fun prepare(value: String): CharArray {
    val chars = value.toCharArray()
    // Only input that is exactly one character long gets the extra XOR with 0x73. Empty input
    // passes through unchanged, and decode's loop does nothing with it.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x73).toChar()
    }
    return chars
}

/**
 * Each character is XORed with the key combined with a mask that repeats every seven positions.
 */
private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 23
            1 -> 108
            2 -> 32
            3 -> 122
            4 -> 18
            5 -> 90
            else -> 115
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
