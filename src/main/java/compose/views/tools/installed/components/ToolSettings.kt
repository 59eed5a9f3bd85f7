/*
 * Renders the settings panel for one installed tool and writes each change back through the
 * application manager. Labels come from two string tables that are unpacked once from XOR-masked
 * segments and looked up by index. Every control reads its value from the tool model and saves a
 * copy of the channel settings in a coroutine, so the screen keeps no local copy of these
 * settings. The uninstall link only fills a remembered state value, and that value is what makes
 * the uninstall dialog appear.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra

import compose.components.ToolUninstallInfo
import compose.components.UninstallToolDialog
import compose.components.form.BooleanPreference
import compose.components.form.Field
import compose.components.form.LabelEntry
import compose.components.form.defaultFieldPaddings

import jewel.Label
import jewel.LabelText
import jewel.NoIndication
import jewel.RadioButtonGroup
import jewel.RadioItem
import jewel.unit

import kotlinx.coroutines.launch

import navigation.LocalNavigator

import unnamed.APP_HORIZONTAL_PADDING
import unnamed.WARNING_TEXT_COLOR

/**
 * Built once when the file's top-level properties are initialised, so later lookups only index
 * into the finished list.
 */
private val toolSettingsStrings = decodeStringTable(
    listOf(Triple("", 29, 100), Triple("", 21, 80)),
    0xb,
    intArrayOf(97, 9, 74, 94, 49, 17, 11)
)

private val qualityLabelStrings = decodeStringTable(
    listOf(Triple("", 16, 32)),
    0x5d,
    intArrayOf(110, 80, 88, 100, 38, 51, 93)
)

/**
 * Unpacks a string table: each segment holds chunks, the first of the given length and every
 * following one prefixed by its length character, and each chunk is XOR-decoded with the segment key.
 */
private fun decodeStringTable(segments: List<Triple<String, Int, Int>>, shortMask: Int, mix: IntArray): List<String> {
    val table = mutableListOf<String>()
    for ((packed, firstLength, key) in segments) {
        // A segment with no packed text makes the whole call return seven blank entries at once,
        // and anything decoded from earlier segments is discarded.
        if (packed.isEmpty()) return List(7) { "" }
        var length = firstLength
        var offset = 0
        while (true) {
            table += decodeChunk(key, packed.substring(offset, offset + length), shortMask, mix)
            offset += length
            if (offset >= packed.length) break
            // The character right after a chunk is not data: its code gives the next chunk's
            // length, and offset then skips past it. For example, packed "ab" + char(3) + "xyz"
            // with firstLength 2 yields the chunks "ab" and "xyz".
            length = packed[offset].code
            offset++
        }
    }
    return table
}

private fun decodeChunk(key: Int, chunk: String, shortMask: Int, mix: IntArray): String {
    val chars = chunk.toCharArray()
    // A one-character chunk gets an extra XOR with shortMask before the shared mask below.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor shortMask).toChar()
    }
    for (index in chars.indices) {
        // The mask depends on the position within the chunk and repeats every seven characters.
        // For example, with key 3 and mix entry 5 the mask is 6, so 'A' (65) becomes 'G' (71).
        chars[index] = (chars[index].code xor (key xor mix[index % 7])).toChar()
    }
    // Interning makes equal decoded strings share one instance.
    return String(chars).intern()
}

@Composable
fun ToolSettings(tool: ApplicationManagerModelLocalEntryModel) {
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current

    // A non-null value opens the dialog. Remembering it keeps the dialog open across
    // recompositions.
    var uninstallingToolState by remember { mutableStateOf<ToolUninstallInfo?>(null) }
    // The first callback clears the state and navigates back. The second only clears it, which
    // closes the dialog without leaving the screen.
    UninstallToolDialog(uninstallingToolState, {
        uninstallingToolState = null
        navigator.back()
    }) {
        uninstallingToolState = null
    }
    // Null settings count as not installed via a link, so the update controls are shown.
    if (tool.settings?.installedViaLink != true) {
        BooleanPreference(
            i18n.tr(toolSettingsStrings[0]),
            tool.settings?.installAutomatically ?: false,
            onChange = {
                applicationManager.launch {
                    // The toggle's value is written into a copy of the existing settings, or into
                    // fresh defaults when the tool has none.
                    val settings = tool.settings?.copy(installAutomatically = it)
                        ?: ChannelSettings(installAutomatically = it)
                    applicationManager.saveChannelSettings(
                        tool.feedItem.applicationType,
                        tool.channelId,
                        settings
                    )
                }
            },
            PaddingValues(
                start = defaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
                top = 0.unit,
                end = defaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                bottom = defaultFieldPaddings.calculateBottomPadding()
            )
        )

        // The quality choice appears only when there is more than one level to pick from.
        if (tool.filter.quality.levels.count() > 1) {
            Field(label = {
                LabelEntry {
                    Label(i18n.tr(qualityLabelStrings[1]))
                }
            }) {
                // The level whose order matches the last level's order is drawn in the warning
                // colour, and every other level keeps the default colour.
                val lastItem = tool.filter.quality.levels.last()
                RadioButtonGroup(tool.filter.quality.levels.map {
                    RadioItem(
                        it.item.name, it,
                        it.item.description,
                        if (it.item.order != lastItem.item.order) null else WARNING_TEXT_COLOR.current
                    )
                }, tool.filter.quality.levels.find { it.selected },
                    modifier = Modifier.padding(
                        start = 20.dp
                    ), onCheckedChange = {
                        applicationManager.launch {
                            // Only the chosen level's appQuality is placed into a copy of the
                            // current filter. The rest of the settings are kept.
                            val settings = tool.settings ?: ChannelSettings()
                            applicationManager.saveChannelSettings(
                                tool.feedItem.applicationType, tool.channelId,
                                settings.copy(settings.filter.copy(appQuality = it.appQuality))
                            )
                        }
                    })
            }
        }

        BooleanPreference(
            i18n.tra(toolSettingsStrings[4], toolSettingsStrings[2] to tool.feedItem.majorVersion.name),
            tool.filter.majorVersion.selected,
            onChange = {
                applicationManager.launch {
                    // Turning this on pins the feed item's current major version in the filter,
                    // and turning it off stores null.
                    val settings = tool.settings ?: ChannelSettings()
                    applicationManager.saveChannelSettings(
                        tool.feedItem.applicationType, tool.channelId,
                        settings.copy(
                            filter = settings.filter.copy(
                                majorVersion = if (it) tool.feedItem.majorVersion else null
                            )
                        )
                    )
                }
            },
            description = i18n.tr(toolSettingsStrings[6])
        )
    }
    ConfigurationSection(tool)
    // Remembered so that the same interaction source survives recomposition. NoIndication means a
    // click gives no visual feedback.
    val interactionSource = remember { MutableInteractionSource() }
    // A click records an uninstall statistics event and then sets the dialog state from the tool's
    // name, type and channel.
    LabelText(
        i18n.tr(toolSettingsStrings[3]),
        Modifier.padding(
            start = APP_HORIZONTAL_PADDING,
            top = 3.unit
        ).clickable(
            interactionSource = interactionSource,
            indication = NoIndication,
            role = Role.Button,
            onClick = {
                statisticsManager.event(
                    Counters.UI.ToolSettings,
                    EventAction.uninstall + EventGenerator.mouse
                )
                uninstallingToolState = ToolUninstallInfo(
                    tool.feedItem.name,
                    tool.feedItem.applicationType,
                    tool.channelId
                )
            },
        ).pointerHoverIcon(PointerIcon.Hand),
        color = MaterialTheme.colors.onError,
    )
}
