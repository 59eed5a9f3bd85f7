/*
 * Shows an installed tool's page as two tabs, settings and about, with an update footer only when
 * a default update exists. The chosen tab survives recreation and is keyed by the tool's name and
 * version, so another tool starts on the first tab. Each tab switch logs an analytics event. Tab
 * titles come from a four-slot table that SettingsStrings builds once, when first accessed.
 */
package compose.views.tools.installed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.Tab
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.TabSwitch
import compose.components.TabSwitchItemTitleImpl
import compose.components.defaultTabSwitchContentPadding
import compose.views.tools.installed.components.ToolAbout
import compose.views.tools.installed.components.ToolSettings
import compose.views.tools.installed.components.ToolUpdateFooter
import components.layout.View
import unnamed.APP_HORIZONTAL_PADDING

// Translation keys of the tab titles, kept in encoded form.
private object SettingsStrings {
    /**
     * There are four slots, and the tabs read slots 1 and 2.
     */
    val values: Array<String?>

    init {
        val result = Array<String?>(4) { "" }
        var count = 0
        var segment = 0
        var data = ""
        var length = data.length
        var chunk = 16
        var key = 125
        var index = -1
        // Reads length-prefixed chunks. The first chunk is 16 chars, and each later chunk has its
        // length in the char before it: char 16 gives the next length and that chunk starts at 17.
        // When the data runs out, segment 1 follows with a first length of 5 and key 71, and the
        // loop stops after it.
        while (data.isNotEmpty()) {
            index++
            result[count++] = decode(key, prepare(data.substring(index, index + chunk)))
            index += chunk
            if (index < length) {
                chunk = data[index].code
                continue
            }
            if (segment == 1) {
                break
            }
            segment = 1
            data = ""
            length = data.length
            chunk = 5
            key = 71
            index = -1
        }
        values = result
    }

    /**
     * Only a one-char chunk gets the extra xor.
     */
    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x48).toChar()
        }
        return chars
    }

    /**
     * Xors each char with key xor a mask chosen by index mod 7, then interns the result.
     */
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 105
                1 -> 55
                2 -> 58
                3 -> 61
                4 -> 34
                5 -> 120
                else -> 72
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}

@Composable
fun Settings(tool: ApplicationManagerModelLocalEntryModel) {
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current

    // The footer is only shown when there are default updates.
    val hasDefaultUpdate = tool.defaultUpdate != null
    // The about tab uses the app's horizontal padding on its sides and keeps the default tab
    // padding at top and bottom. The settings tab uses the default padding.
    View(
        footerContent = {
            ToolUpdateFooter(tool)
        },
        footerVisible = hasDefaultUpdate,
        contentPaddings = PaddingValues(0.dp),
        contentScrollable = false,
        content = {
            val selectedTab = rememberSaveable(tool.feedItem.nameAndVersion) { mutableStateOf(0) }

            TabSwitch(
                items = listOf(
                    TabSwitchItemTitleImpl(
                        title = i18n.tr(SettingsStrings.values[1]),
                        content = {
                            ToolSettings(tool)
                        }
                    ),
                    TabSwitchItemTitleImpl(
                        title = i18n.tr(SettingsStrings.values[2]),
                        contentPadding = PaddingValues(
                            start = APP_HORIZONTAL_PADDING,
                            top = defaultTabSwitchContentPadding.calculateTopPadding(),
                            end = APP_HORIZONTAL_PADDING,
                            bottom = defaultTabSwitchContentPadding.calculateBottomPadding()
                        ),
                        content = {
                            ToolAbout(tool)
                        }
                    ),
                ),
                selectedItemIndex = selectedTab.value,
                onItemSelected = { id, eventGenerator ->
                    selectedTab.value = id
                    val eventTab = when (selectedTab.value) {
                        // Index 0 logs the settings tab; any other index logs about, since only
                        // two tabs exist.
                        0 -> Tab.settings
                        else -> Tab.about
                    }
                    statisticsManager.event(Counters.UI.ToolSettings, EventGenerator.mouse + eventTab + EventData.Tool(tool.feedItem.applicationType) + EventData.Build(
                        tool.feedItem.build
                    ) + EventAction.open)
                }
            )
        }
    )
}
