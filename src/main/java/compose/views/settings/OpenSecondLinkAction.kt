/*
 * Records a website-open statistics event whose data carries a link from linkUrl, which is
 * produced once in the companion by passing stored text through mask and then decode.
 */
package compose.views.settings

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.manager.StatisticsManager

internal class OpenSecondLinkAction(
  private val statisticsManager: StatisticsManager,
  private val openWebsiteEvent: Counters.UI,
  private val openWebsiteData: EventData
) : () -> Unit {

  override fun invoke() {
    statisticsManager.event(openWebsiteEvent, openWebsiteData + EventData.Link(linkUrl))
  }

  private companion object {

    val linkUrl = decode(78, mask(""))

    private fun mask(value: String): CharArray {
      val chars = value.toCharArray()
      // Only a one-character text gets this extra XOR with 0x32; text of any other length passes
      // through unchanged.
      if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x32).toChar()
      }
      return chars
    }

    // Reverses the position-dependent XOR applied to the stored text
    private fun decode(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
        val mix = when (index % 7) {
          0 -> 9
          1 -> 106
          2 -> 106
          3 -> 60
          4 -> 24
          5 -> 64
          else -> 50
        }
        // With key 78, indices 1 and 2 both take mix 106, so both characters are XORed with 36.
        chars[index] = (chars[index].code xor (key xor mix)).toChar()
      }
      return String(chars).intern()
    }
  }
}
