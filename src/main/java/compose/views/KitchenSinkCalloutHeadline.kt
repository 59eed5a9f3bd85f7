/*
 * Shows the first entry of a two-slot string table as plain text inside a row. The table is filled
 * when the object first loads, by unpacking a pool of length-prefixed segments.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal object KitchenSinkCalloutHeadline {

  // XOR-encoded string pool
  private val strings: Array<String> = Array(2) { "" }.also { unpack(it, 0, "", 71, 6) }

  val content: @Composable RowScope.() -> Unit = {
    Text(strings[0])
  }

  // Splits the pool into length-prefixed segments and decodes each one into the target array.
  private fun unpack(target: Array<String>, start: Int, pool: String, key: Int, firstLength: Int): Int {
    var count = start
    var length = firstLength
    var offset = -1
    // An empty pool leaves the defaults in place and returns start, so no entries are counted as
    // written.
    if (pool.isEmpty()) return start
    while (true) {
      // The first segment is 6 chars long, starting at offset 0. Each later segment starts just
      // past its length char.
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
      chars[0] = (chars[0].code xor 0x65).toChar()
    }
    return chars
  }

  private fun decode(key: Int, chars: CharArray): String {
    for (j in chars.indices) {
      val mask = when (j % 7) {
        0 -> 1
        1 -> 55
        2 -> 6
        3 -> 17
        4 -> 97
        5 -> 14
        else -> 101
      }
      chars[j] = (chars[j].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
  }
}
