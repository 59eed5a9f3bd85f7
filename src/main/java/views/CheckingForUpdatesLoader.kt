/*
 * Shows a loader whose caption is a translated entry of a three-slot string table. The companion
 * builds the table once, when the class is loaded, from a length-prefixed encoded text: each chunk
 * goes through prepare and then decode. The composable only reads the finished table.
 */
package views

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import compose.components.Loader
import org.xnap.commons.i18n.I18n

internal class CheckingForUpdatesLoader(
  private val i18n: I18n
) {

  @Composable
  operator fun invoke(scope: AnimatedVisibilityScope) {
      // The caption is slot 1 of the table, translated through i18n.tr for the current locale.
      Loader(i18n.tr(texts[1]))
  }

  companion object {
    // Obfuscated string table, decoded once when the class is loaded.
    @Suppress("UNCHECKED_CAST")
    private val texts: Array<String> = run {
      val result = arrayOfNulls<String>(3)
      var count = 0
      val data = ""
      var partLength = ' '.code
      var position = -1
      // With no encoded text, all three slots become empty strings rather than staying null, so
      // the unchecked cast at the end still holds.
      if (data.isEmpty()) return@run Array(3) { "" }
      while (true) {
        // The first chunk's length is the code of a space char. After each chunk, the char at the
        // current position gives the next length, and the increment here steps past it. For
        // example, a chunk of length 4 at 0..3 leaves position 4, the char at 4 gives the next
        // length, and the next chunk starts at 5.
        position++
        result[count++] = decode(67, prepare(data.substring(position, position + partLength)))
        position += partLength
        if (position >= data.length) break
        partLength = data[position].code
      }
      result as Array<String>
    }

    private fun prepare(text: String): CharArray {
      val chars = text.toCharArray()
      if (chars.size < 2) {
        // Only one-char chunks get this extra XOR with 0x40; longer chunks pass through unchanged.
        chars[0] = (chars[0].code xor 0x40).toChar()
      }
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
        // Each char is XORed with the key XORed with a constant that repeats every 7 positions.
        // Applying the same routine twice restores the input.
        val mask = when (index % 7) {
          0 -> 26
          1 -> 9
          2 -> 57
          3 -> 30
          4 -> 22
          5 -> 4
          else -> 64
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      // intern() returns the pooled canonical instance of the decoded string.
      return String(chars).intern()
    }
  }
}
