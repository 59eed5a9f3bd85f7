/*
 * Renders the About tab: a card for the application and its update state, a divider, then a list
 * of links that ends with a third-party software entry. The link list gets a counter and event
 * data built here, so clicks inside SettingsLinks are reported under the open-website counter. One
 * of the texts it needs comes from strings decoded once in the companion object.
 */
package compose.views.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

import components.layout.ViewDelimiter

import compose.components.LinkButton
import compose.components.ToolLinksList
import compose.views.settings.components.AppCard

import navigation.LocalNavigator

import org.xnap.commons.i18n.I18n

internal class SettingsAboutContent(
        private val updates: UpdateInfo,
        private val i18n: I18n,
        private val statisticsManager: StatisticsManager
) {
    @Composable
    operator fun invoke() {
        // Built on every recomposition and passed down, so every link in the list reports under
        // the same counter and event.
        val counter = Counters.UI.ToolsOpenWebsite
        // The event combines an open action, a mouse source and a tool name read from decoded slot
        // 3.
        val eventData = EventAction.open + EventGenerator.mouse + EventData.Tool(decodedStrings[3])
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AppCard(updates)
            ViewDelimiter()
            ToolLinksList {
                // SettingsLinks is constructed and invoked inside the list so its links share the
                // list's layout.
                SettingsLinks(i18n, statisticsManager, counter, eventData)()
                // The navigator is read here, inside composition, and handed to the click action,
                // which runs later outside it.
                LinkButton(i18n.tr("Third-party software"), ThirdPartyClickAction(statisticsManager, LocalNavigator.current))
            }
        }
    }

    companion object {
        // Strings are kept encoded and decoded once when the class is loaded.
        private val decodedStrings: Array<String>

        init {
            // Slots start as "" rather than null, so any slot the loop does not reach still holds
            // a string after the cast.
            val strings = Array<String?>(6) { "" }
            var count = 0
            var encoded = ""
            var length = encoded.length
            var chunkLength = 28
            var index = -1
            var key = 109
            var secondPass = false
            // The loop decodes length-prefixed chunks from two sources in turn. When the first
            // runs out, the fields are reset for the second with a new key and first length, and
            // secondPass makes the loop stop after the second.
            while (encoded.isNotEmpty()) {
                index++
                strings[count++] = decode(key, toChars(encoded.substring(index, index + chunkLength)))
                index += chunkLength
                // The char after a chunk gives the next chunk's length; reaching the end moves on
                // to the second source or stops.
                if (index < length) {
                    chunkLength = encoded[index].code
                    continue
                }
                if (secondPass) {
                    break
                }
                encoded = ""
                length = encoded.length
                chunkLength = 'J'.code
                index = -1
                key = 104
                secondPass = true
            }
            @Suppress("UNCHECKED_CAST")
            decodedStrings = strings as Array<String>
        }

        private fun toChars(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            // A one-char chunk gets an extra xor with 0x4b before the per-position pass in decode.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x4b).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The mask cycles with period 7 over positions and is combined with the pass's
                // key, so the same chunk decodes differently in each pass.
                val mask = when (i % 7) {
                    0 -> 69
                    1 -> 18
                    2 -> 85
                    3 -> 21
                    4 -> 10
                    5 -> 64
                    else -> 75
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
