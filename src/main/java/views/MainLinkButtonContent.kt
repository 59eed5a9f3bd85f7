/*
 * Composable that renders a link button whose label is a translated text built from a string table
 * and the update version, falling back to the bare version when the translation is empty. The
 * table is decoded once in the companion: decodeParts walks a length-prefixed block, prepare
 * adjusts single-character parts, and decode applies a position-dependent XOR to every character.
 */
package views

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.i18n.tra
import compose.components.LinkButton
import org.xnap.commons.i18n.I18n

internal class MainLinkButtonContent(
  private val i18n: I18n,
  private val selfUpdates: UpdateInfo,
  private val onClick: () -> Unit
) {

  @Composable
  operator fun invoke() {
    LinkButton(
        text = i18n.tra(texts[1], texts[3] to texts[2], texts[0] to selfUpdates.version).ifEmpty { selfUpdates.version },
        onClick = onClick
    )
  }

  companion object {
    // Obfuscated string table in two blocks, decoded once when the class is loaded.
    @Suppress("UNCHECKED_CAST")
    private val texts: Array<String> = run {
      val result = arrayOfNulls<String>(4)
      val count = decodeParts("", '\u0007'.code, 51, result, 0)
      decodeParts("", '\u000b'.code, 92, result, count)
      result as Array<String>
    }

    // Splits a length-prefixed block into parts, decodes each and returns the next free slot.
    private fun decodeParts(data: String, firstPartLength: Int, key: Int, target: Array<String?>, offset: Int): Int {
      var count = offset
      var partLength = firstPartLength
      var position = -1
      if (data.isEmpty()) { target.fill(""); return offset }
      // Each part's length is read from the character right after the previous part, and position
      // starts at -1 so that the first increment lands on index 0 and later increments skip that
      // length character.
      while (true) {
        position++
        target[count++] = decode(key, prepare(data.substring(position, position + partLength)))
        position += partLength
        if (position >= data.length) return count
        partLength = data[position].code
      }
    }

    private fun prepare(text: String): CharArray {
      val chars = text.toCharArray()
      if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x11).toChar()
      }
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
        val mask = when (index % 7) {
          0 -> 1
          1 -> 42
          2 -> 93
          3 -> 113
          4 -> 38
          5 -> 41
          else -> 17
        }
        // Each character is XORed with the key combined with a mask that repeats every seven
        // positions; for example, index 8 gives 8 % 7 = 1, so mask 42 is used.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
