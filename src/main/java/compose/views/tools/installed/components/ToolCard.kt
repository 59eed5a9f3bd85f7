/*
 * Renders the card for an installed tool: its name, a subtitle joining version and build, the
 * icon, an optional logs button and an optional what's-new link. The texts come from three tables
 * that are decoded once at file initialisation. Each table cuts packed strings into
 * length-prefixed chunks, XORs a one-character chunk with a fixed mask, then XORs every character
 * with a key and a value cycling every 7 positions. The results are interned.
 */
package compose.views.tools.installed.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.logsDirectory
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import com.jetbrains.toolbox.manager.SnackbarManager
import compose.components.WhatsNewInToolLink
import compose.components.layout.Card
import jewel.Button
import jewel.ImageFromDataUrl
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

// Card text table, decoded from two packed segments of length-prefixed chunks.
private val cardStrings: Array<String> = run {
    val result = arrayOfNulls<String>(5)
    var count = 0
    var source = ""
    var length = source.length
    // The first chunk's length is given here; later lengths are read from the character that
    // precedes each chunk.
    var chunkLength = 28
    var index = -1
    var key = 24
    var lastSegment = false
    // Empty packed input yields five empty strings, so index 3 is always defined.
    if (source.isEmpty()) return@run Array(5) { "" }
    while (true) {
        index++
        result[count++] = decodeCardString(key, maskShort(source.substring(index, index + chunkLength), 0x41))
        index += chunkLength
        // A length character follows only if more text remains; otherwise the current segment is
        // done.
        if (index < length) {
            chunkLength = source[index].code
            continue
        }
        // After the second segment ends, lastSegment is set and the loop stops. This gives exactly
        // two passes.
        if (lastSegment) {
            break
        }
        // Switches to the second segment: new source, first chunk length 2, key 54. index is reset
        // to -1 so the next index++ starts at 0.
        source = ""
        length = source.length
        chunkLength = 2
        index = -1
        key = 54
        lastSegment = true
    }
    @Suppress("UNCHECKED_CAST")
    result as Array<String>
}

// Appended to the tool name to describe its icon.
private val imageDescriptionSuffix: String = decodeIconString(112, maskShort("", 0x6d))

// Text table of the card's action button, decoded from length-prefixed chunks.
private val buttonStrings: Array<String> = run {
    // Same length-prefixed walk as cardStrings, over a single segment with key 83.
    val result = arrayOfNulls<String>(3)
    var count = 0
    val source = ""
    val length = source.length
    var chunkLength = 25
    var index = -1
    // Empty packed input yields three empty strings, so buttonStrings[2] exists.
    if (source.isEmpty()) return@run Array(3) { "" }
    while (true) {
        index++
        result[count++] = decodeButtonString(83, maskShort(source.substring(index, index + chunkLength), 0x39))
        index += chunkLength
        if (index >= length) {
            break
        }
        chunkLength = source[index].code
    }
    @Suppress("UNCHECKED_CAST")
    result as Array<String>
}

@Composable
fun ToolCard(tool: ApplicationManagerModelLocalEntryModel) {
    val snackbarManager: SnackbarManager = LocalSnackbarManager.current
    val osIntegration: OSIntegrationManager = LocalOsIntegration.current
    val i18n: I18n = LocalI18n.current
    val feedItem = tool.feedItem
    val name = feedItem.name
    val version = feedItem.version
    val build = feedItem.build
    // The subtitle is version, then cardStrings[3], then build.
    Card(
        name,
        "$version${cardStrings[3]}$build",
        icon = {
            ImageFromDataUrl(feedItem.iconUrl, feedItem.name + imageDescriptionSuffix)
        },
        action = if (tool.settingsModel.intellij == null) null else {
            {
                // The button is only offered when the tool has an IntelliJ settings model.
                Button(i18n.tr(buttonStrings[2]), {
                    // GlobalScope keeps the lookup running even if the card leaves composition
                    // before it finishes.
                    GlobalScope.launch {
                        val logsDirectory = tool.logsDirectory
                        // The check short-circuits, so locateToolLogFile is not called when there
                        // is no logs directory. Either case ends in the not-found snackbar.
                        if (logsDirectory == null || !osIntegration.locateToolLogFile(logsDirectory)) {
                            snackbarManager.showSnackbar(SnackbarInfo.toolLogsNotFound(feedItem.name))
                        }
                    }
                })
            }
        },
        links = if (feedItem.whatsNew == null) null else {
            {
                // The link is shown only when the feed item has what's-new data.
                WhatsNewInToolLink(tool, EventSource.toolSettings, true)
            }
        }
    )
}

// Single-character strings get their only character flipped with the given mask.
private fun maskShort(s: String, mask: Int): CharArray {
    val chars = s.toCharArray()
    // Only strings of exactly one character are changed; all others pass through unchanged.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor mask).toChar()
    }
    return chars
}

private fun decodeCardString(key: Int, chars: CharArray): String {
    // Each char is XORed with key xor k, where k cycles every 7 positions. With key 24, position 0
    // uses 24 xor 89 = 65. The array is changed in place.
    for (i in chars.indices) {
        val k = when (i % 7) {
            0 -> 89
            1 -> 71
            2 -> 74
            3 -> 88
            4 -> 84
            5 -> 33
            else -> 65
        }
        chars[i] = (chars[i].code xor (key xor k)).toChar()
    }
    return String(chars).intern()
}

private fun decodeIconString(key: Int, chars: CharArray): String {
    // Same scheme with its own cycle; with key 112, position 0 uses 112 xor 28 = 108.
    for (i in chars.indices) {
        val k = when (i % 7) {
            0 -> 28
            1 -> 94
            2 -> 123
            3 -> 120
            4 -> 31
            5 -> 39
            else -> 109
        }
        chars[i] = (chars[i].code xor (key xor k)).toChar()
    }
    return String(chars).intern()
}

private fun decodeButtonString(key: Int, chars: CharArray): String {
    // Same scheme again; with key 83, position 0 uses 83 xor 122 = 41.
    for (i in chars.indices) {
        val k = when (i % 7) {
            0 -> 122
            1 -> 75
            2 -> 124
            3 -> 11
            4 -> 4
            5 -> 64
            else -> 57
        }
        chars[i] = (chars[i].code xor (key xor k)).toChar()
    }
    return String(chars).intern()
}
