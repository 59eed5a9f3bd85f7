/*
 * Renders three "what's new" links: one for an installed tool, one for an app update and one for a
 * remote tool version. Each reads the navigator, translations and statistics from composition
 * locals. A click records a whatsNew open event and then navigates to the matching screen. Link
 * labels use translation keys from a string table that is decoded once, when the file loads.
 */
package compose.components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import jewel.icons.Icon
import jewel.icons.icon.WhatsNew
import jewel.unit
import navigation.Screen
import navigation.LocalNavigator

// Per-position masks used to decode the string table
private val decodeMask = intArrayOf(31, 89, 67, 42, 79, 121, 96)

// Strings are stored encoded as length-prefixed chunks and decoded once on load
private val strings: Array<String> = run {
  val result = arrayOfNulls<String>(15)
  var count = 0
  // Each triple holds the encoded data, the length of its first chunk and an XOR key; count
  // carries over, so the second source fills the slots after the first.
  for ((data, firstLength, key) in listOf(Triple("", 7, 84), Triple("", 28, 55))) {
    // If any source is empty, the whole table is replaced by fifteen empty strings rather than
    // partly decoded.
    if (data.isEmpty()) return@run Array(15) { "" }
    var length = firstLength
    // Starting at -1 lets the increment reach 0; later it skips the length char, so with
    // firstLength 7 the chunk is 0..6, data[7] gives the next length, and that chunk starts at 8.
    var pos = -1
    while (true) {
      pos++
      result[count++] = decodeChunk(key, data.substring(pos, pos + length))
      pos += length
      if (pos >= data.length) break
      length = data[pos].code
    }
  }
  // The cast holds only when the chunks fill all fifteen slots.
  @Suppress("UNCHECKED_CAST")
  result as Array<String>
}

private fun decodeChunk(key: Int, chunk: String): String {
  val chars = chunk.toCharArray()
  // A chunk must not be empty, since chars[0] is read; a one-char chunk gets an extra XOR with
  // 0x60.
  if (chars.size < 2) {
    chars[0] = (chars[0].code xor 0x60).toChar()
  }
  for (i in chars.indices) {
    // The mask repeats every seven positions, so position 8 uses decodeMask[1] combined with the
    // key.
    chars[i] = (chars[i].code xor (key xor decodeMask[i % 7])).toChar()
  }
  return String(chars).intern()
}

@Composable
fun WhatsNewInToolLink(
  tool: ApplicationManagerModelLocalEntryModel,
  sourceForFUS: EventSource,
  ignoreAvailableUpdate: Boolean = false,
  distinguishBuilds: Boolean = false
) {
  val navigator = LocalNavigator.current
  val i18n = LocalI18n.current
  val statisticsManager = LocalStatisticsManager.current

  val currentVersion = tool.feedItem

  // With ignoreAvailableUpdate the link always targets the installed version.
  val newVersion: ApplicationManagerModelRemoteFeedItem? = when {
    ignoreAvailableUpdate -> null
    else -> tool.defaultUpdate?.let {
      ApplicationManagerModelRemoteFeedItem.fromFeedItem(it)
    }
  }

  // Same version with distinguishBuilds shows the build; without that flag, a matching version
  // still shows the version label.
  val text = when {
      newVersion == null -> i18n.tr(strings[12])

      (currentVersion.version == newVersion.version &&
          distinguishBuilds) -> i18n.tra(strings[1], strings[8] to newVersion.build)

      else -> i18n.tra(strings[14], strings[6] to newVersion.version)
    }

  // Both the event and the screen use the update if present, else the installed item;
  // installedViaLink falls back to false without settings.
  Link(
    text = text,
    onClick = {
      statisticsManager.whatsNew(EventAction.open,
        EventGenerator.mouse,
        newVersion ?: currentVersion,
        sourceForFUS)
      navigator.navigate(
        Screen.WhatsNewInInstalledTool(
          newVersion ?: currentVersion,
          ApplicationIdAndChannel(
            applicationId = tool.feedItem.applicationType,
            channelId = tool.channelId
          ),
          isDetected = tool.isDetected,
          installedViaLink = tool.settings?.installedViaLink ?: false
        ))
    },
    style = MaterialTheme.typography.body2,
  )
}

@Composable
fun WhatsNewInAppLink(availableUpdate: UpdateInfo) {
  val navigator = LocalNavigator.current
  val statisticsManager = LocalStatisticsManager.current
  val i18n = LocalI18n.current

  // An empty translation falls back to the raw version string.
  Link(
    text = i18n.tra(strings[7], strings[0] to availableUpdate.version).ifEmpty { availableUpdate.version },
    onClick = {
      statisticsManager.whatsNew(EventAction.open, EventGenerator.mouse, availableUpdate.version, EventSource.toolboxSettings)
      navigator.navigate(
        Screen.WhatsNewInApp(availableUpdate)
      )
    },
    style = MaterialTheme.typography.body2,
  )
}

@Composable
fun WhatsNewInAvailableToolLink(toolVersion: ApplicationManagerModelRemoteFeedItem, applicationId: String) {
  val navigator = LocalNavigator.current
  val statisticsManager = LocalStatisticsManager.current
  val i18n = LocalI18n.current

  // Uses the same label key as an installed tool's update, plus the icon.
  Link(
    text = i18n.tra(strings[14], strings[6] to toolVersion.version).ifEmpty { toolVersion.version },
    onClick = {
      statisticsManager.whatsNew(EventAction.open, EventGenerator.mouse, toolVersion, EventSource.toolOverview)
      navigator.navigate(Screen.WhatsNewInAvailableTool(toolVersion, applicationId))
    },
    icon = Icon.WhatsNew,
    iconSize = 2.unit,
  )
}
