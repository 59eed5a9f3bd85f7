/*
 * Renders a danger-styled button labelled with the translation of the second of three strings
 * unpacked in the companion. Its click callback is a ConfirmDeleteAllClick bound to the shared
 * confirmation state. Keying remember on that state keeps the same callback object across
 * recompositions until the state instance itself changes.
 */
package compose.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import jewel.Button
import org.xnap.commons.i18n.I18n

internal class DeleteAllButton(
  private val i18n: I18n,
  private val confirmDeleteAllState: MutableState<Boolean>
) {

  companion object {
    // XOR-encoded strings, packed as length-prefixed chunks
    private val strings: Array<String> = unpack()

    private fun unpack(): Array<String> {
      val result = arrayOfNulls<String>(3)
      var index = 0
      val packed = ""
      var chunkLength = 37
      var position = -1
      if (packed.isEmpty()) return Array(3) { "" }
      while (true) {
        position++
        result[index++] = decode(86, prepare(packed.substring(position, position + chunkLength)))
        position += chunkLength
        if (position >= packed.length) {
          break
        }
        // The char right after a chunk holds the next chunk's length, and the position++ at the
        // loop top steps over it.
        chunkLength = packed[position].code
      }
      @Suppress("UNCHECKED_CAST")
      return result as Array<String>
    }

    private fun prepare(text: String): CharArray {
      val chars = text.toCharArray()
      if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x15).toChar()
      }
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
        val mask = when (index % 7) {
          0 -> 59
          1 -> 116
          2 -> 31
          3 -> 17
          4 -> 124
          5 -> 35
          else -> 21
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }

  @Composable
  operator fun invoke() = Button(
    i18n.tr(strings[1]),
    remember(confirmDeleteAllState) { ConfirmDeleteAllClick(confirmDeleteAllState) },
    danger = true
  )
}
