/*
 * Sends a website-open statistics event whose data adds a link built from linkUrl, which the
 * companion computes once by running stored text through mask and then decode.
 */
package compose.views.settings

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.manager.StatisticsManager

internal class OpenFirstLinkAction(
  private val statisticsManager: StatisticsManager,
  private val openWebsiteEvent: Counters.UI,
  private val openWebsiteData: EventData
) : () -> Unit {

  override fun invoke() {
    statisticsManager.event(openWebsiteEvent, openWebsiteData + EventData.Link(linkUrl))
  }

  private companion object {

    val linkUrl = decode(88, mask(""))

    private fun mask(value: String): CharArray {
      val chars = value.toCharArray()
      // Only a one-character text gets this extra XOR with 0x4c; text of any other length passes
      // through unchanged.
      if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x4c).toChar()
      }
      return chars
    }

    // Reverses the position-dependent XOR applied to the stored text
    private fun decode(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
        val mix = when (index % 7) {
          0 -> 1
          1 -> 66
          2 -> 43
          3 -> 63
          4 -> 119
          5 -> 8
          else -> 76
        }
        // With key 88, indices 0 and 7 both take mix 1, so those characters are XORed with 89.
        chars[index] = (chars[index].code xor (key xor mix)).toChar()
      }
      return String(chars).intern()
    }
  }
}
