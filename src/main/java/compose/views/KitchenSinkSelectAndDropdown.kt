/*
 * Shows a select box with four items and a dropdown with three items and a settings icon, side by
 * side. Both lists take their labels from a sixteen-slot array built once by decodeStrings. That
 * function walks two packed sources, each with its own seed, and writes their entries one after
 * another. The select's current value is kept in remembered state and starts as the first item's
 * value. The dropdown's action does nothing.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import jewel.Dropdown
import jewel.DropdownItem
import jewel.Select
import jewel.unit

internal object KitchenSinkSelectAndDropdown {
  private val strings: Array<String> = decodeStrings()

  @Composable
  operator fun invoke(scope: RowScope): Unit { Row(
      horizontalArrangement = Arrangement.spacedBy(2.unit),
      verticalAlignment = Alignment.Top
    ) {
      val items = listOf(
        DropdownItem(strings[8], strings[2]),
        DropdownItem(strings[12], ""),
        DropdownItem(strings[10], ""),
        DropdownItem(strings[11], ""),
      )
      // The select starts on the first item, and remember keeps later choices across
      // recompositions.
      var selectedValueState by remember {
        mutableStateOf(items[0].value)
      }
      Select(
        items,
        selectedValueState,
        { selectedValueState = it },
      )

      Dropdown(
        listOf(
          DropdownItem(strings[9], ""),
          DropdownItem(strings[15], ""),
          DropdownItem(strings[14], ""),
        ),
        {}
      ) { ComposableSingletonsKitchenSinkKt.settingsIcon() }
    }
  }

  // Unpacks two blobs of length-prefixed entries; the first entry of each blob is 11 chars long
  private fun decodeStrings(): Array<String> {
    val decoded = arrayOfNulls<String>(16)
    var count = 0
    val packed = arrayOf("", "")
    val seeds = intArrayOf(41, 70)
    for (part in packed.indices) {
      val source = packed[part]
      // If either source is empty, the whole result becomes sixteen empty strings and any entries
      // already decoded are dropped.
      if (source.isEmpty()) return Array(16) { "" }
      // Each source starts again with an 11-char first chunk and pos at -1, while count keeps
      // running.
      var length = 11
      var pos = -1
      do {
        pos++
        decoded[count++] = decodeString(seeds[part], source.substring(pos, pos + length).toCharBuffer())
        pos += length
        // The length char is read only when more data follows. The pos++ at the top of the loop
        // then skips it.
        if (pos < source.length) {
          length = source[pos].code
        }
      } while (pos < source.length)
    }
    @Suppress("UNCHECKED_CAST")
    return decoded as Array<String>
  }

  // A one-char input has its char flipped before decoding
  private fun String.toCharBuffer(): CharArray {
    val buf = toCharArray()
    if (buf.size < 2) {
      buf[0] = (buf[0].code xor 0x4c).toChar()
    }
    return buf
  }

  // XORs every char with the seed and a repeating seven-value key
  private fun decodeString(seed: Int, buf: CharArray): String {
    for (i in buf.indices) {
      val k = when (i % 7) {
        0 -> 31
        1 -> 94
        2 -> 29
        3 -> 5
        4 -> 39
        5 -> 44
        else -> 76
      }
      // For example, i = 7 wraps back to the first key entry.
      buf[i] = (buf[i].code xor (seed xor k)).toChar()
    }
    return String(buf).intern()
  }
}
