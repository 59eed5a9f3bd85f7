/*
 * Renders a tool's web links inside a Zebra container and reports each link click as a statistics
 * event. ToolLinks picks the feed item's additional links or a single homepage link, and each of
 * them is drawn by ToolLink, which maps the link type to an icon. The type keys and messages come
 * from a string table that file initialization XOR-decodes with a key and a seven-entry salt
 * array. That table must be filled before the icon map is built. OtherVersionsLink navigates
 * inside the app instead of opening a URL.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.layout.Zebra
import jewel.icons.Icon
import jewel.icons.icon.Blog
import jewel.icons.icon.Documentation
import jewel.icons.icon.Download
import jewel.icons.icon.Feedback
import jewel.icons.icon.Home
import jewel.icons.icon.issueTracker
import jewel.icons.icon.link
import jewel.icons.icon.Slack
import jewel.icons.icon.Twitter
import jewel.icons.icon.WhatsNew
import jewel.icons.icon.YouTube
import jewel.unit
import navigation.Screen
import navigation.LocalNavigator

/**
 * decode picks a salt with index % 7, so this array needs at least seven entries; the character at
 * index 9 uses salts[2], which is 90.
 */
private val STRING_SALTS = intArrayOf(51, 74, 90, 31, 44, 53, 96)

// Link types and messages are kept encoded; the table is decoded once on first use of this file.
@Suppress("UNCHECKED_CAST")
private val strings: Array<String> = arrayOfNulls<String>(29).also { table ->
  val count = decodeChunks("", 8, 66, table, 0)
  // Starts writing at the count the first call returned, so the two chunk streams fill consecutive
  // slots of the 29-slot table.
  decodeChunks("", 7, 14, table, count)
} as Array<String>

private val homeLinkEventValue = decode(110, keyChars("", 0x26), intArrayOf(107, 73, 121, 12, 27, 6, 38))

/**
 * Link types missing from this map get Icon.link in ToolLink.
 */
private val iconsByLinkType: Map<String, ImageVector> = mapOf(
  strings[8] to Icon.Home,
  strings[28] to Icon.Documentation,
  strings[2] to Icon.Blog,
  strings[16] to Icon.Slack,
  strings[27] to Icon.Twitter,
  strings[11] to Icon.YouTube,
  strings[12] to Icon.Feedback,
  strings[20] to Icon.issueTracker,
  strings[26] to Icon.WhatsNew,
  strings[14] to Icon.link
)
private val ICON_SIZE = 2.unit
private val LINK_PADDING = 1.5.unit

@Composable
fun ToolLinks(item: ApplicationManagerModelRemoteFeedItem, customLinks: @Composable (() -> Unit)? = null) {
  val productOverview = item.productOverview

  val event = Counters.UI.ToolsOpenWebsite
  val statisticsManager = LocalStatisticsManager.current
  // Shared by every click in this list; each click adds only its link identifier to it.
  val openLinkEventData = EventAction.open +
      EventGenerator.mouse +
      EventData.Tool(item.applicationType)


  // customLinks are drawn after whichever branch runs.
  ToolLinksList(
    links = {
      if (productOverview != null && productOverview.additionalLinks.isNotEmpty()) {
        // Additional links replace the homepage link only when the overview exists and the list is
        // non-empty.
        productOverview.additionalLinks.forEach { link ->
          ToolLink(link) {
            statisticsManager.event(
              event,
              openLinkEventData + EventData.Link(link.type)
            )
          }
        }
      } else {
        // The homepage click logs the fixed homeLinkEventValue, since this link has no
        // feed-supplied type.
        HomepageLink(item.name, item.homeUrl) {
          statisticsManager.event(
            event,
            openLinkEventData + EventData.Link(homeLinkEventValue)
          )
        }
      }

      customLinks?.invoke()
    }
  )
}

@Composable
fun HomepageLink(productName: String, url: String, onClick: () -> Unit = {}) {
  val i18n = LocalI18n.current
  // The product name is passed into the translated label.
  ToolLink(
    ApplicationManagerModelAdditionalLink(
      strings[1],
      i18n.tr(strings[18], productName),
      url
    ),
    onClick = onClick
  )
}

@Composable
fun OtherVersionsLink(applicationType: String, toolName: String) {
  val navigator = LocalNavigator.current
  val i18n = LocalI18n.current
  Link(
    text = i18n.tr(strings[6]),
    onClick = {
      navigator.navigate(Screen.ToolVersions(applicationType, toolName))
    },
    icon = Icon.Download,
    iconSize = ICON_SIZE
  )
}

@Composable
fun ToolLink(link: ApplicationManagerModelAdditionalLink, openExternally: Boolean = true, onClick: () -> Unit = {}) {
  // If the type has no map entry, the icon falls back to Icon.link.
  Link(
    text = link.name,
    url = link.link,
    onClick = onClick,
    icon = if (iconsByLinkType.containsKey(link.type)) iconsByLinkType[link.type] else Icon.link,
    iconSize = ICON_SIZE,
    openExternally = openExternally
  )
}

@Composable
fun ToolLinksList(modifier: Modifier = Modifier, links: @Composable () -> Unit) {
  Zebra(LINK_PADDING, modifier) {
    links()
  }
}

// Each chunk after the first is prefixed by a char holding its length.
private fun decodeChunks(encoded: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
  var count = start
  var length = firstLength
  // Starts at -1 so the first chunk begins at 0, and each later chunk skips its length char.
  var index = -1
  // On empty input, every table slot becomes an empty string and nothing is counted.
  if (encoded.isEmpty()) { table.fill(""); return start }
  while (true) {
    index++
    table[count++] = decode(key, keyChars(encoded.substring(index, index + length), 0x60), STRING_SALTS)
    index += length
    if (index >= encoded.length) return count
    // With firstLength 8, the first chunk is [0,8); if encoded[8] has code 5, the next chunk is
    // [9,14).
    length = encoded[index].code
  }
}

private fun keyChars(s: String, mask: Int): CharArray {
  val chars = s.toCharArray()
  // Only a single-char string is masked; longer strings are returned unchanged.
  if (chars.size == 1) {
    chars[0] = (chars[0].code xor mask).toChar()
  }
  return chars
}

private fun decode(key: Int, chars: CharArray, salts: IntArray): String {
  for (index in chars.indices) {
    // With key 66 at index 3, the salt is 31, so each char there is XORed with 66 xor 31 = 93.
    chars[index] = (chars[index].code xor (key xor salts[index % 7])).toChar()
  }
  return String(chars).intern()
}
