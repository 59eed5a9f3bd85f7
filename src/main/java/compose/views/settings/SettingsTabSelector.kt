/*
 * Switches the settings screen to the tab at a given index and records an analytics event for the
 * switch. SettingsTabSelector is a callback taking an index and an event source: it finds the
 * SettingsTabs entry whose ordinal matches, writes it into the shared Compose state, then reports
 * an open event built from the source and either the settings or about tab. Its companion object
 * builds the error message text once, when the class loads, by xoring chunks of characters.
 */
package compose.views.settings

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.Tab
import com.jetbrains.toolbox.manager.StatisticsManager

import java.util.NoSuchElementException

/**
 * Implementing the function type lets an instance be passed wherever an (Int, EventGenerator) ->
 * Unit callback is expected.
 */
internal class SettingsTabSelector(val statisticsManager: StatisticsManager, val selectedTabState: MutableState<SettingsTabs>) : (Int, EventGenerator) -> Unit {
    override fun invoke(tabIndex: Int, eventSource: EventGenerator) {
        var selectedTab: SettingsTabs? = null
        for (tab in SettingsTabs.values()) {
            if (tab.ordinal == tabIndex) {
                selectedTab = tab
                break
            }
        }
        // An index outside the ordinal range leaves selectedTab null and throws here, before the
        // state or statistics are touched.
        if (selectedTab == null) {
            throw NoSuchElementException(decodedStrings[0])
        }
        selectedTabState.value = selectedTab
        // Every tab other than Settings is reported as about.
        val tabEvent = if (selectedTabState.value == SettingsTabs.Settings) Tab.settings else Tab.about
        statisticsManager.event(Counters.UI.SelfSettings, EventAction.open + eventSource + tabEvent)
    }

    companion object {
        // Strings are kept encoded and decoded once when the class is loaded.
        private val decodedStrings: Array<String>

        init {
            val strings = Array<String?>(2) { "" }
            var count = 0
            val encoded = ""
            val length = encoded.length
            // After the first chunk, each chunk is preceded by one character whose code gives that
            // chunk's length.
            var chunkLength = '1'.code
            var index = -1
            while (encoded.isNotEmpty()) {
                index++
                strings[count++] = decode(52, toChars(encoded.substring(index, index + chunkLength)))
                index += chunkLength
                if (index >= length) {
                    break
                }
                chunkLength = encoded[index].code
            }
            @Suppress("UNCHECKED_CAST")
            decodedStrings = strings as Array<String>
        }

        private fun toChars(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            // A one-character chunk gets an extra xor on top of the usual mask.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x2e).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The mask repeats every seven characters and is xored with the key before it is
                // applied.
                val mask = when (i % 7) {
                    0 -> 96
                    1 -> 97
                    2 -> 70
                    3 -> 2
                    4 -> 95
                    5 -> 112
                    else -> 46
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
