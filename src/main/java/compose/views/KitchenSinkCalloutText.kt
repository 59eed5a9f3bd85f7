/*
 * Shows one XOR-decoded label as text; the label is decoded once, when the object loads.
 */
package compose.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal object KitchenSinkCalloutText {

  // XOR-encoded string
  private val label = decode(103, prepare(""))

  val content: @Composable () -> Unit = {
    Text(label)
  }

  private fun prepare(encoded: String): CharArray {
    val chars = encoded.toCharArray()
    // Only a one-char input gets this extra XOR by 0x2a before the cycling mask.
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 0x2a).toChar()
    }
    return chars
  }

  private fun decode(key: Int, chars: CharArray): String {
    for (j in chars.indices) {
      // The mask repeats every 7 chars, so positions 0 and 7 both use 1.
      val mask = when (j % 7) {
        0 -> 1
        1 -> 103
        2 -> 63
        3 -> 54
        4 -> 109
        5 -> 124
        else -> 42
      }
      chars[j] = (chars[j].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
  }
}
