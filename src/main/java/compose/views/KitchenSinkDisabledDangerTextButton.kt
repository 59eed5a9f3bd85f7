/*
 * Shows a disabled button styled as danger text rather than primary. Its label is entry 0 of a
 * two-slot table that is unpacked once, when the object loads.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import jewel.Button

internal object KitchenSinkDisabledDangerTextButton {

  // XOR-encoded string pool
  private val strings: Array<String> = Array(2) { "" }.also { unpack(it, 0, "", 48, 27) }

  val content: @Composable RowScope.() -> Unit = {
    Button(strings[0], {}, enabled = false, primary = false, text = true, danger = true)
  }

  // Splits the pool into length-prefixed segments and decodes each one into the target array.
  private fun unpack(target: Array<String>, start: Int, pool: String, key: Int, firstLength: Int): Int {
    var count = start
    var length = firstLength
    var offset = -1
    // An empty pool writes nothing and returns start, leaving both defaults in place.
    if (pool.isEmpty()) return start
    while (true) {
      // The first segment is 27 chars long, starting at offset 0. count tracks the next free slot
      // and is returned as the end index.
      offset++
      target[count++] = decode(key, prepare(pool.substring(offset, offset + length)))
      offset += length
      if (offset >= pool.length) {
        return count
      }
      length = pool[offset].code
    }
  }

  private fun prepare(encoded: String): CharArray {
    val chars = encoded.toCharArray()
    if (chars.size < 2) {
      // Only one-char segments get an extra XOR by 0x64.
      chars[0] = (chars[0].code xor 0x64).toChar()
    }
    return chars
  }

  private fun decode(key: Int, chars: CharArray): String {
    for (j in chars.indices) {
      val mask = when (j % 7) {
        0 -> 116
        1 -> 70
        2 -> 94
        3 -> 98
        4 -> 87
        5 -> 70
        else -> 100
      }
      chars[j] = (chars[j].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
  }
}
