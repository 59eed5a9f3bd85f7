/*
 * Draws the settings icon, passing 2.unit and 3.unit, with a description decoded once when the
 * object loads through toCharBuffer and decodeString with seed 117.
 */
package compose.views

import androidx.compose.runtime.Composable
import jewel.Icon
import jewel.icons.icon.Settings
import jewel.unit

internal object KitchenSinkSettingsIcon {
  private val iconDescription =
    decodeString(117, "".toCharBuffer())

  @Composable
  operator fun invoke(): Unit { Icon(
    jewel.icons.Icon.Settings,
    iconDescription,
    2.unit,
    3.unit
  ) }

  // A one-char input has its char flipped before decoding
  private fun String.toCharBuffer(): CharArray {
    val buf = toCharArray()
    // This checks for exactly one char rather than size < 2, so an empty input passes through
    // untouched.
    if (buf.size == 1) {
      buf[0] = (buf[0].code xor 0x17).toChar()
    }
    return buf
  }

  // XORs every char with the seed and a repeating seven-value key
  private fun decodeString(seed: Int, buf: CharArray): String {
    for (i in buf.indices) {
      val k = when (i % 7) {
        0 -> 48
        1 -> 57
        2 -> 126
        3 -> 35
        4 -> 37
        5 -> 4
        else -> 23
      }
      // Index 9 uses the key entry for 9 % 7 = 2.
      buf[i] = (buf[i].code xor (seed xor k)).toChar()
    }
    return String(buf).intern()
  }
}
