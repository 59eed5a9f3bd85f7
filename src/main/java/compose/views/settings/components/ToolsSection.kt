/*
 * Builds the tools part of the settings screen as a collapsible section. It holds an auto-update
 * switch, the install location, a switch for keeping previous versions, a macOS-only Dock restart
 * switch, and shell scripts with their location shown while enabled. Settings and disk usage are
 * collected as Compose state, so each change recomposes the section, and every control writes back
 * through a small setter object. Labels come from two string tables built once when the file
 * loads. Rows for leftover IDE directories and the download cache appear only when there is
 * something to show.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalDiskUsage
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.decorations.FadeInOut
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.PathInput
import navigation.LocalNavigator

private val strings: Array<String> = buildStrings()

private val preferenceStrings: Array<String> = buildPreferenceStrings()

/**
 * Fills six slots from two segments of length-prefixed chunks. Chunks of the first segment use key
 * 0x6D and those of the second use 0xE.
 */
private fun buildStrings(): Array<String> {
    // STRINGS
    val strings: Array<String> = Array(6){""}
    var i = 0
    var tmp: String = ""
    // With empty data, the six pre-filled entries are returned as they are.
    if (tmp.isEmpty()) return strings
    var length: Int = tmp.length
    var char: Char = 5.toChar()
    var idx: Int = -1
    do {
        idx++
        var substring: String = tmp.substring(idx, idx + char.code)
        strings[i++] = decodeString(0x6D, toXorChars(substring))
        idx += char.code
        if (idx < length) {
            char = tmp[idx]
        } else {
            break
        }
    } while(true)
    // The second segment starts afresh with its own first length of 28. Since i carries on, its
    // strings land after the first segment's.
    tmp = ""
    length = tmp.length
    char = 28.toChar()
    idx = -1
    do {
        idx++
        val substring: String = tmp.substring(idx, idx + char.code)
        strings[i++] = decodeString(0xE, toXorChars(substring))
        idx += char.code
        if (idx < length) {
            char = tmp[idx]
        } else {
            return strings
        }
    } while(true)
}

/**
 * Uses the same scheme as buildStrings, but for sixteen preference labels, with first lengths 22
 * and 28 and keys 0x55 and 0x6E.
 */
private fun buildPreferenceStrings(): Array<String> {
    // LAMBDA STRINGS
    val strings: Array<String> = Array(16){""}
    var i = 0
    var tmp: String = ""
    if (tmp.isEmpty()) return strings
    var length: Int = tmp.length
    var char: Char = 22.toChar()
    var idx: Int = -1
    do {
        idx++
        var substring: String = tmp.substring(idx, idx + char.code)
        strings[i++] = decodeStringAlt(0x55, toCharsAlt(substring))
        idx += char.code
        if (idx < length) {
            char = tmp[idx]
        } else {
            break
        }
    } while(true)
    tmp = ""
    length = tmp.length
    char = 28.toChar()
    idx = -1
    do {
        idx++
        val substring: String = tmp.substring(idx, idx + char.code)
        strings[i++] = decodeStringAlt(0x6E, toCharsAlt(substring))
        idx += char.code
        if (idx < length) {
            char = tmp[idx]
        } else {
            return strings
        }
    } while(true)
}

/**
 * A one-char chunk gets one extra xor; longer chunks are returned unchanged.
 */
private fun toXorChars(string: String) : CharArray{
    val charArray: CharArray = string.toCharArray()
    if (charArray.size < 2) {
        val char: Char = charArray[0]
        var xor: Int = char.code xor  0x31
        charArray[0] = xor.toChar()
    }

    return charArray
}

/**
 * Xors each char in place with key xor a mask picked by index mod 7, then interns the result.
 */
private fun decodeString(key: Int, chars: CharArray): String {
    repeat(chars.size) { idx ->
        chars[idx] = (chars[idx].code xor (key xor when (idx % 7) {
            0 -> 0x62
            1 -> 0x12
            2 -> 0x1E
            3 -> 0x60
            4 -> 0x7C
            5 -> 0x45
            else -> 0x31
        })).toChar()
    }
    return String(chars).intern()
}

/**
 * Counterpart of toXorChars for the preference table, with its own extra xor for one-char chunks.
 */
private fun toCharsAlt(string: String) : CharArray{
    val charArray: CharArray = string.toCharArray()
    if (charArray.size < 2) {
        val char: Char = charArray[0]
        var xor: Int = char.code xor 0x2E
        charArray[0] = xor.toChar()
    }

    return charArray
}

private fun decodeStringAlt(
    key: Int,
    chars: CharArray
): String {
    repeat(chars.size) { idx ->
        chars[idx] = (chars[idx].code xor (key xor when (idx % 7) {
            0 -> 0x1B
            1 -> 0x6D
            2 -> 0x74
            3 -> 0x76
            4 -> 0x9
            5 -> 0x3B
            else -> 0x2E
        })).toChar()
    }
    return String(chars).intern()
}

/**
 * Reads the current value, so a caller inside composition recomposes when the settings state
 * changes.
 */
private fun settingsValue(state: State<SelfSettings>): SelfSettings {
    return state.value
}

/**
 * The expanded state comes from the caller, and header clicks are only forwarded through onClick,
 * so the caller owns whether the section is open.
 */
@Composable
fun ToolsSection(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    expanded: Boolean = false
) {

    val settingsManager = LocalSettingsManager.current
    val statisticsManager = LocalStatisticsManager.current
    val navigator = LocalNavigator.current
    val diskUsageManager = LocalDiskUsage.current
    val i18n = LocalI18n.current

    // Both flows are collected as state, so a write through any setter below shows up at the next
    // recomposition.
    val diskUsage = diskUsageManager.diskUsage.collectAsState()
    val settings = settingsManager.settings.collectAsState()
    CollapsibleSection(
        title = i18n.tr(strings[0]),
        expanded = expanded,
        onHeaderClick = onClick,
        accordionSwitchModifier = modifier
    ) {
        val applicationManager = LocalApplicationManager.current
        BooleanPreference(
            text = i18n.tr(preferenceStrings[5]),
            value = settingsValue(settings).tools.updateAllAutomatically,
            onChange = UpdateAllAutomaticallySetter(settingsManager)
        )
        val installLocation = settingsValue(settings).install_location
        // A null or empty stored location shows the app local data path, which is also the
        // placeholder.
        val inputString: String = if ((installLocation == null) || installLocation.isEmpty()) {
            StandardPaths.appLocalDataLocation
        } else {
            installLocation
        }
        installLocation.let {
            PathInput(
                path = inputString,
                onValueChange = ToolsLocationChangeHandler(applicationManager),
                filePickerLabel = i18n.tr(preferenceStrings[12]),
                placeholder = StandardPaths.appLocalDataLocation,
                description = i18n.tr(preferenceStrings[0])
            )
        }
        // The switch shows as on whenever more than one channel history entry is kept: 2 shows on
        // and 1 shows off.
        BooleanPreference(
            text = i18n.tr(preferenceStrings[15]),
            value = settingsValue(settings).channelHistory > 1,
            onChange = KeepPreviousVersionSetter(settingsManager),
            description = { ToolsSectionContent(diskUsage, i18n, applicationManager) }
        )
        if (OS.isMac()) {
            BooleanPreference(
                text = i18n.tr(preferenceStrings[11]),
                value = settingsValue(settings).tools.restartDockWhenUpdated,
                onChange = RestartDockWhenUpdatedSetter(settingsManager),
                description = i18n.tr(preferenceStrings[8])
            )
        }
        BooleanPreference(
            text = i18n.tr(preferenceStrings[10]),
            value = settingsValue(settings).shellScripts.enabled,
            onChange = ShellScriptsEnabledSetter(settingsManager)
        )
        // The section scope passed into the content lets the location input, once its fade ends,
        // tell the section about its new visibility.
        FadeInOut(
            visible = settingsValue(settings).shellScripts.enabled,
            onAnimationEnd = ToolsSectionEnsureVisible(it)
        ) {
            ShellScriptsLocationInput(i18n, settings, settingsManager)(this)
        }
        val layoutDirection = LocalLayoutDirection.current
        // Leftover IDE directories show only when their list is non-empty. The cache summary shows
        // only when the cache holds more than 0 bytes.
        FadeInOut(!diskUsage.value.leftoverIDEDirectoryInfo.isEmpty()) {
            ToolsSectionField(layoutDirection, i18n, diskUsage, statisticsManager, navigator)()
        }
        FadeInOut(diskUsage.value.downloadCacheBytes > 0L) {
            DiskUsageSummary(layoutDirection, i18n, diskUsage, diskUsageManager).invoke(this)
        }
    }
}
