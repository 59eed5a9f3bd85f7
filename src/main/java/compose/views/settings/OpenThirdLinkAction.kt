/*
 * Emits a website-open statistics event that appends a link entry from linkUrl, which the
 * companion computes once by feeding stored text through mask and then decode.
 */
package compose.views.settings

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.manager.StatisticsManager

internal class OpenThirdLinkAction(
  private val statisticsManager: StatisticsManager,
  private val openWebsiteEvent: Counters.UI,
  private val openWebsiteData: EventData
) : () -> Unit {

  override fun invoke() {
    statisticsManager.event(openWebsiteEvent, openWebsiteData + EventData.Link(linkUrl))
  }

  private companion object {

    val linkUrl = decode(54, mask(""))

    private fun mask(value: String): CharArray {
      val chars = value.toCharArray()
      // Only a one-character text gets this extra XOR with 0x44; text of any other length passes
      // through unchanged.
      if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x44).toChar()
      }
      return chars
    }

    // Reverses the position-dependent XOR applied to the stored text
    private fun decode(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
        val mix = when (index % 7) {
          0 -> 42
          1 -> 83
          2 -> 60
          3 -> 4
          4 -> 64
          5 -> 31
          else -> 68
        }
        // With key 54, index 0 takes mix 42, giving an XOR of 28, and index 6 takes 68, giving
        // 114.
        chars[index] = (chars[index].code xor (key xor mix)).toChar()
      }
      return String(chars).intern()
    }
  }
}
