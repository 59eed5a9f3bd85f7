/*
 * Handles a choice of interface language. It first records a statistics event whose data pairs
 * STRINGS[0] with the language's string form, then writes the language into the UI part of the
 * settings. The companion's init block fills STRINGS once, when the class is loaded, from a single
 * length-prefixed block decoded with seed 6. Each call builds a new event and a new settings copy;
 * the handler keeps no state of its own.
 */
package compose.views

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.manager.StatisticsManager

import kotlinx.coroutines.flow.update

internal class LanguageChangeHandler(private val statisticsManager: StatisticsManager, private val settingsManager: SettingsManager) : (UILanguage) -> Unit {
    override fun invoke(language: UILanguage) {
        // The event is sent before the settings change, so it is recorded even if the settings
        // update is still being retried.
        statisticsManager.event(
            Counters.UI.SelfSettings,
            EventAction.changeLanguage + EventData(STRINGS[0] to language.toString()
        ))
        // update on a MutableStateFlow reapplies the lambda until its compare-and-set succeeds, so
        // the lambda may run more than once. Only ui.language changes; all other settings are
        // copied over unchanged.
        settingsManager.settings.update {
            it.copy(
                ui = it.ui.copy(
                    language = language
                )
            )
        }
    }

    private companion object {
        // Encoded string table: length-prefixed chunks, each decoded once on class load
        private val STRINGS = Array(2) { "" }

        init {
            var index = 0
            val packed = ""
            val length = packed.length
            // The first chunk is 8 characters long, the code of '\b'. Each later length is the
            // char code found right after the previous chunk.
            var chunkLength = '\b'.code
            var position = -1
            while (packed.isNotEmpty()) {
                position++
                STRINGS[index++] = decode(6, prepare(packed.substring(position, position + chunkLength)))
                position += chunkLength
                if (position >= length) {
                    break
                }
                chunkLength = packed[position].code
            }
        }

        /**
         * A chunk shorter than two characters gets its first character XORed with 0x7a, so a chunk
         * must have at least one character.
         */
        private fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x7a).toChar()
            }
            return chars
        }

        /**
         * Each character is XORed with the seed combined with a mask that repeats every seven
         * positions.
         */
        private fun decode(seed: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val key = when (i % 7) {
                    0 -> 31
                    1 -> 95
                    2 -> 13
                    3 -> 14
                    4 -> 125
                    5 -> 81
                    else -> 122
                }
                chars[i] = (chars[i].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }
}
