/*
 * Builds the appearance and behaviour rows of the settings screen: UI language, theme, autostart,
 * automatic install, update quality and statistics opt-in, plus a global hotkey where it is
 * supported. Every control reads the settings flow, collected as state, and writes back by calling
 * update with a nested copy of the settings data class. Each change therefore replaces the whole
 * immutable value and recomposes the section. Language changes also send a statistics event.
 * Labels come from string arrays built once at load time by decodeStrings, which splits packed
 * blocks into length-prefixed chunks and passes each chunk to decodeString.
 */
package compose.views.settings.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.l10nMaybe
import com.jetbrains.toolbox.i18n.tra

import compose.components.decorations.defaultTween
import compose.components.form.BooleanPreference
import compose.components.form.Field
import compose.components.form.HotkeyInput
import compose.components.form.LabelEntry
import compose.jewel.SimpleHtmlView
import compose.jewel.ToggleButtonGroup
import compose.jewel.ToggleButtonItem

import jewel.DropdownItem
import jewel.Label
import jewel.RadioButtonGroup
import jewel.RadioItem
import jewel.Select
import jewel.unit

import kotlinx.coroutines.flow.update

import unnamed.WARNING_TEXT_COLOR

/**
 * Chunks from both blocks fill one array in order, the second block's chunks after the first's;
 * count sizes the array, so it must be at least the total number of chunks.
 */
private val sectionStrings = decodeStrings(
    15,
    intArrayOf(38, 100, 18, 43, 112, 37, 47),
    Triple("", 28, 101),
    Triple("", 44, 96)
)

/**
 * A single string, so decodeString is called directly without any chunk splitting.
 */
private val languageWarningText = decodeString(21, intArrayOf(97, 63, 8, 106, 105, 114, 113), "")

private val languageLabelStrings = decodeStrings(3, intArrayOf(108, 84, 113, 24, 30, 123, 35), Triple("", 9, 77))

private val themeLabelStrings = decodeStrings(3, intArrayOf(110, 85, 59, 98, 86, 74, 125), Triple("", 6, 74))

private val languageEventStrings = decodeStrings(2, intArrayOf(104, 44, 3, 87, 55, 58, 78), Triple("", 16, 7))

private val themeStrings = decodeStrings(
    10,
    intArrayOf(50, 61, 121, 47, 54, 6, 25),
    Triple("", 6, 89),
    Triple("", 5, 13)
)

private val qualityLabelStrings = decodeStrings(3, intArrayOf(82, 81, 19, 54, 4, 58, 2), Triple("", 16, 20))

private val statisticsDetailsStrings = decodeStrings(
    4,
    intArrayOf(75, 19, 109, 26, 7, 60, 28),
    Triple("", 4, 84),
    Triple("", 58, 44)
)

@Composable
internal fun AppearanceBehaviorSection(
    updates: UpdateInfo,
) {
    // Settings, statistics and translation come from composition locals that the caller's tree
    // must provide.
    val settingsManager = LocalSettingsManager.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current

    // collectAsState recomposes the section whenever the settings flow emits; the reads below all
    // go through settings.value.
    val settings = settingsManager.settings.collectAsState()

    // The statistics event is sent before the settings update. The warning under the select fades
    // to transparent for English and to the warning colour otherwise, so the text keeps its layout
    // space either way.
    Field(
        description = {
            Select(
                items = UILanguage.values().map { DropdownItem(text = it.title, value = it) },
                selectedValue = settings.value.ui.language,
                onSelectedChange = { language ->
                    statisticsManager.event(
                        Counters.UI.SelfSettings,
                        EventAction.changeLanguage + EventData(languageEventStrings[1] to language.toString())
                    )

                    settingsManager.settings.update {
                        // The nested copy keeps every other ui field; MutableStateFlow.update may
                        // rerun the lambda if another writer changed the value meanwhile, so the
                        // lambda stays free of side effects.
                        it.copy(ui = it.ui.copy(language = language))
                    }
                }
            )
            val warningTextColor by animateColorAsState(
                if (settings.value.ui.language == UILanguage.EN) Color.Transparent else WARNING_TEXT_COLOR.current,
                defaultTween()
            )
            Text(
                modifier = Modifier.absoluteOffset(x = 0.35.unit, y = (-0.25).unit),
                text = languageWarningText,
                style = MaterialTheme.typography.overline,
                color = warningTextColor
            )
        }
    ) {
        Label(i18n.tr(languageLabelStrings[0]))
    }

    // Linux offers only Light and Dark; other systems also get a System option placed between
    // them.
    Field(
        description = {
            val items = if (OS.isLinux()) {
                listOf(
                    ToggleButtonItem(Theme.Light, i18n.tr(themeStrings[8])),
                    ToggleButtonItem(Theme.Dark, i18n.tr(themeStrings[9]))
                )
            } else {
                listOf(
                    ToggleButtonItem(Theme.Light, i18n.tr(themeStrings[6])),
                    ToggleButtonItem(Theme.System, i18n.tr(themeStrings[0])),
                    ToggleButtonItem(Theme.Dark, i18n.tr(themeStrings[1]))
                )
            }
            Row {
                // The current theme selects the matching toggle, and a click writes only ui.theme.
                ToggleButtonGroup(settings.value.ui.theme, items) { theme ->
                    settingsManager.settings.update {
                        it.copy(ui = it.ui.copy(theme = theme))
                    }
                }
            }
        }
    ) {
        Label(i18n.tr(themeLabelStrings[0]))
    }

    // Autostart is a top-level settings field, so a single copy is enough here.
    BooleanPreference(
        i18n.tr(sectionStrings[2], sectionStrings[3]),
        settings.value.autostart,
        { autostart ->
            settingsManager.settings.update {
                it.copy(autostart = autostart)
            }
        }
    )

    // The pair passed to tra supplies a named value for the translated label; the toggle writes
    // update.installAutomatically.
    BooleanPreference(
        i18n.tra(sectionStrings[1], sectionStrings[8] to sectionStrings[10]),
        settings.value.update.installAutomatically,
        { installAutomatically ->
            settingsManager.settings.update {
                it.copy(update = it.update.copy(installAutomatically = installAutomatically))
            }
        }
    )

    // The quality selector appears only when there are at least two levels; with zero or one level
    // there is nothing to choose.
    if (updates.filter.levels.size > 1) {
        val selectedQuality = settings.value.update.filter.quality
        Field(
            label = {
                LabelEntry {
                    Label(i18n.tr(qualityLabelStrings[1]))
                }
            }
        ) {
            // The last level in the list is drawn in the warning colour, and levels are compared
            // by their order field rather than by identity.
            val lastLevel = updates.filter.levels.last()
            val items = updates.filter.levels.map { level ->
                RadioItem(
                    l10nMaybe(level.name, level.nameTranslated),
                    level,
                    level.description,
                    if (level.order != lastLevel.order) null else WARNING_TEXT_COLOR.current
                )
            }
            // The selection is found by matching order, so a stored quality that is an equal-order
            // copy still shows as selected; if no level matches, firstOrNull gives null and no
            // radio is checked.
            RadioButtonGroup(
                items,
                updates.filter.levels.firstOrNull { it.order == selectedQuality.order },
                Modifier.padding(start = 20.dp)
            ) { quality ->
                settingsManager.settings.update {
                    // Three levels of copy are needed to replace filter.quality while keeping the
                    // rest of update and filter.
                    it.copy(update = it.update.copy(filter = it.update.filter.copy(quality = quality)))
                }
            }
        }
    }

    // The statistics toggle writes statistics.enabled, and its help popup shows extra detail text.
    BooleanPreference(
        i18n.tr(sectionStrings[13]),
        settings.value.statistics.enabled,
        { enabled ->
            settingsManager.settings.update {
                it.copy(statistics = it.statistics.copy(enabled = enabled))
            }
        },
        helpDescription = i18n.tr(sectionStrings[6]),
        helpContent = {
            MaterialTheme(typography = MaterialTheme.typography.copy(body1 = MaterialTheme.typography.body2)) {
                // Entries 3 and 1 are translated while entries 2 and 0 are appended unchanged, and
                // the joined text is rendered as simple HTML; the theme wrapper maps body1 to
                // body2 so the text is drawn smaller.
                SimpleHtmlView(
                    i18n.tr(statisticsDetailsStrings[3]) + statisticsDetailsStrings[2] +
                        i18n.tr(statisticsDetailsStrings[1]) + statisticsDetailsStrings[0]
                )
            }
        }
    )

    // The hotkey input is left out under Linux Wayland; everywhere else it shows and edits
    // ui.hotkey.
    if (!OS.isLinuxWayland) {
        HotkeyInput(
            settings.value.ui.hotkey,
            { hotkey ->
                settingsManager.settings.update {
                    it.copy(ui = it.ui.copy(hotkey = hotkey))
                }
            },
            label = i18n.tra(sectionStrings[9], sectionStrings[5] to sectionStrings[10])
        )
    }
}

// XORs every char with the key combined with a 7-entry mask; single-char input is pre-masked with the last entry.
private fun decodeString(key: Int, mask: IntArray, encoded: String): String {
    val chars = encoded.toCharArray()
    // Single-char input gets an extra XOR with mask[6] before the general pass.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor mask[6]).toChar()
    }
    for (index in chars.indices) {
        // Char i is XORed with key xor mask[i % 7]; for example, i = 8 uses mask[1].
        chars[index] = (chars[index].code xor (key xor mask[index % 7])).toChar()
    }
    return String(chars).intern()
}

// Each block is (data, length of the first chunk, key); every later chunk is preceded by a char holding its length.
private fun decodeStrings(count: Int, mask: IntArray, vararg blocks: Triple<String, Int, Int>): Array<String> {
    // next keeps advancing across blocks, so each block's chunks land directly after those of the
    // block before it.
    val result = arrayOfNulls<String>(count)
    var next = 0
    for ((data, firstLength, key) in blocks) {
        var length = firstLength
        var position = 0
        // An empty block ends the whole call with count blank strings, and any chunks already
        // decoded from earlier blocks are dropped.
        if (data.isEmpty()) return Array(count) { "" }
        while (true) {
            result[next++] = decodeString(key, mask, data.substring(position, position + length))
            position += length
            if (position >= data.length) {
                break
            }
            // The length char's code gives the next chunk's size; for example, code 5 means the
            // next five chars, and position then skips over the length char itself.
            length = data[position].code
            position++
        }
    }
    // The cast relabels the Array<String?> as Array<String> without copying it.
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}
