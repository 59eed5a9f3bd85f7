/*
 * Logs a debug message and sets a shared boolean state to true when invoked as a click callback.
 * The message is built once, when the companion initializes, by running prepare and then decode.
 */
package compose.views

import androidx.compose.runtime.MutableState
import org.tinylog.kotlin.Logger

internal class ConfirmDeleteAllClick(private val confirmDeleteAllState: MutableState<Boolean>) : () -> Unit {

  companion object {
    // Stored XOR-encoded, decoded once when the class loads
    private val debugMessage = decode(115, prepare(""))

    private fun prepare(text: String): CharArray {
      val chars = text.toCharArray()
      if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x3e).toChar()
      }
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
        val mask = when (index % 7) {
          0 -> 69
          1 -> 38
          2 -> 16
          3 -> 86
          4 -> 123
          5 -> 105
          else -> 62
        }
        // Each char is XORed with key xor a mask picked by index modulo 7, so the mask cycle
        // repeats every seven chars.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }

  override fun invoke() {
    Logger.debug(debugMessage)
    confirmDeleteAllState.value = true
  }
}
