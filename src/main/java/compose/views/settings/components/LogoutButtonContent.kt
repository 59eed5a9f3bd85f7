/*
 * Shows a logout button whose click launches a coroutine on the account provider, which records a
 * mouse-driven logout event and then logs out the active account. The button label is read from a
 * string table that the companion object builds once and that i18n translates.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import jewel.Button
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

@Suppress("FunctionNaming")
internal class LogoutButtonContent(
  private val i18n: I18n,
  private val jba: JetBrainsAccountProvider,
  private val statisticsManager: StatisticsManager,
  private val activeAccount: JetBrainsAccount
) {
  @Composable
  operator fun invoke(scope: RowScope) {
    // The label is table entry 2, translated on each composition.
    Button(i18n.tr(strings[2]), onClick = {
      jba.launch {
        // The event is recorded before logout starts, inside the same coroutine.
        statisticsManager.event(Counters.UI.JetBrainsAccount, EventAction.logout.plus(EventGenerator.mouse))
        jba.logout(activeAccount.id)
      }
    })
  }

  private companion object {
    private val strings: Array<String?>

    // Builds the encoded string table chunk by chunk
    init {
      // Three slots, each starting as an empty string, so any slot that is never filled stays
      // empty rather than null.
      val decoded = Array<String?>(3) { "" }
      var count = 0
      val encoded = ""
      val length = encoded.length
      // The first chunk has a fixed length; offset starts at -1 so the increment below lands it at
      // 0.
      var chunkLength = '\u0012'.code
      var offset = -1
      while (encoded.isNotEmpty()) {
        offset++
        decoded[count++] = decode(100, toChars(encoded.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) break
        // Each later chunk is preceded by one character whose code gives that chunk's length, and
        // the next loop's offset++ skips past it.
        chunkLength = encoded[offset].code
      }
      strings = decoded
    }

    private fun toChars(text: String): CharArray {
      val chars = text.toCharArray()
      // Only a one-character chunk gets this extra xor; longer chunks go to decode unchanged.
      if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x5f).toChar()
      }
      return chars
    }

    private fun decode(seed: Int, chars: CharArray): String {
      for (index in chars.indices) {
        // The key cycles through seven values by index and is combined with the seed before each
        // char is xored.
        val key = when (index % 7) {
          0 -> 71
          1 -> 19
          2 -> 69
          3 -> 21
          4 -> 45
          5 -> 13
          else -> 95
        }
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
      }
      return String(chars).intern()
    }
  }
}
