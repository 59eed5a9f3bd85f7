/*
 * Builds the collapsible internal settings section. It offers a graphics API choice with a
 * warning, a window mode toggle, a staging toggle limited to accounts whose email matches a stored
 * suffix, and two build-visibility toggles. It also has links to a test what's-new screen, the
 * event log and a forced statistics dump. As elsewhere, settings are read from the collected flow
 * and written back with nested copies inside update. Labels come from lists filled once at load
 * time by unpackStrings, which decodes each length-prefixed chunk with decodeString and a per-list
 * mask function keyed by position % 7.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSection
import com.jetbrains.toolbox.datamodel.GraphicsApi
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.LinkButton
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.Field
import compose.components.form.defaultFieldPaddings
import jewel.DropdownItem
import jewel.Label
import jewel.Select
import jewel.unit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import navigation.Screen
import navigation.LocalNavigator
import unnamed.WARNING_TEXT_COLOR

/**
 * Successive unpackStrings calls append to the same list, so the second call's strings follow the
 * first's.
 */
private val sectionStrings: List<String> = mutableListOf<String>().also {
    unpackStrings("", 28, 107, ::sectionMask, it)
    unpackStrings("", 8, 60, ::sectionMask, it)
}

private val contentStrings: List<String> = mutableListOf<String>().also {
    unpackStrings("", 11, 39, ::contentMask, it)
    unpackStrings("", 41, 124, ::contentMask, it)
}

/**
 * A single string, so it is decoded directly with its own mask function and no chunk splitting.
 */
private val graphicsWarning: String = decodeString(37, "", ::graphicsWarningMask)

private val graphicsLabelStrings: List<String> = mutableListOf<String>().also {
    unpackStrings("", 19, 86, ::graphicsLabelMask, it)
}

private val whatsNewStrings: List<String> = mutableListOf<String>().also {
    unpackStrings("", 27, 123, ::whatsNewMask, it)
}

private val eventLogStrings: List<String> = mutableListOf<String>().also {
    unpackStrings("", 23, 52, ::eventLogMask, it)
}

private val statisticsStrings: List<String> = mutableListOf<String>().also {
    unpackStrings("", 34, 110, ::statisticsMask, it)
}

@Composable
fun InternalSection() {
    val accountManager = LocalAccountManager.current
    val jbCloudAccountProvider = accountManager.jba
    val allAccounts = jbCloudAccountProvider.accounts.collectAsState().value
    // The non-empty check matters because every email ends with an empty string; a single matching
    // account is enough.
    val isJBInternal = allAccounts.any { account -> sectionStrings[2].isNotEmpty() && account.email.endsWith(sectionStrings[2]) }
    val applicationManager = LocalApplicationManager.current
    val settingsManager = LocalSettingsManager.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val navigator = LocalNavigator.current
    val snackbarManager = LocalSnackbarManager.current
    val settings by settingsManager.settings.collectAsState()
    val tr = i18n.tr(sectionStrings[4])
    // Expanding the section sends a statistics event tagged with the expand generator and the
    // internal section.
    CollapsibleSection(tr, onExpand = { generator ->
        statisticsManager.event(
            Counters.UI.SelfSettings,
            EventAction.expandSection.plus(generator).plus(EventSection.internal)
        )
    }) {
        // These paddings always use left-to-right, whereas the what's-new field further down
        // follows the current layout direction.
        val startPadding = defaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr)
        val topPadding = defaultFieldPaddings.calculateTopPadding()
        val endPadding = defaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr)
        val bottom = 1.unit
        // The select lists GraphicsApi.AVAILABLE by name; the warning below it is always drawn in
        // the warning colour, with no fade.
        Field(
            paddings = PaddingValues(
                startPadding,
                topPadding,
                endPadding,
                bottom
            ),
            description = {
                Select(
                    GraphicsApi.AVAILABLE.map { DropdownItem(it.name, it) },
                    settings.internal.graphicsApi,
                    { api ->
                        settingsManager.settings.update {
                            it.copy(internal = it.internal.copy(graphicsApi = api))
                        }
                    }
                )
                val offset = Modifier.absoluteOffset(0.35.unit, -0.25.unit)
                val overline = MaterialTheme.typography.overline
                Text(
                    graphicsWarning,
                    offset,
                    WARNING_TEXT_COLOR.current,
                    style = overline
                )
            }
        ) {
            val tr = i18n.tr(graphicsLabelStrings[1])
            Label(tr)
        }
        BooleanPreference(
            i18n.tr(contentStrings[0]),
            settings.ui.windowMode,
            { value ->
                settingsManager.settings.update {
                    it.copy(ui = it.ui.copy(windowMode = value))
                }
            }
        )
        // The staging toggle appears only for matching accounts, and its label is shown
        // untranslated.
        if (isJBInternal) {
            BooleanPreference(
                contentStrings[2],
                settings.internal.useStaging,
                { value ->
                    settingsManager.settings.update {
                        it.copy(internal = it.internal.copy(useStaging = value))
                    }
                    // After the setting is written, an application list refresh is scheduled with
                    // CONFIG_CHANGED in applicationManager's scope.
                    applicationManager.launch {
                        applicationManager.scheduleApplicationsListRefresh(ModelUpdateReason.CONFIG_CHANGED)
                    }
                }
            )
        }
        // Writes internal.showInstalledBuild alone, keeping the other internal fields.
        BooleanPreference(
            i18n.tr(contentStrings[7]),
            settings.internal.showInstalledBuild,
            { value ->
                settingsManager.settings.update {
                    it.copy(internal = it.internal.copy(showInstalledBuild = value))
                }
            }
        )
        // Writes internal.showManuallyInstalledBuild alone, keeping the other internal fields.
        BooleanPreference(
            i18n.tr(contentStrings[4]),
            settings.internal.showManuallyInstalledBuild,
            { value ->
                settingsManager.settings.update {
                    it.copy(internal = it.internal.copy(showManuallyInstalledBuild = value))
                }
            }
        )
        // These paddings follow LocalLayoutDirection, and the top padding is fixed at 13 dp.
        val direction = LocalLayoutDirection.current
        val startPadding2 = defaultFieldPaddings.calculateStartPadding(direction)
        val topPadding2 = 13.dp
        val endPadding2 = defaultFieldPaddings.calculateEndPadding(direction)
        val bottomPadding = defaultFieldPaddings.calculateBottomPadding()
        Field(
            paddings = PaddingValues(
                startPadding2,
                topPadding2,
                endPadding2,
                bottomPadding
            )
        ) {
            val tr = i18n.tr(whatsNewStrings[1])
            // Opens the test what's-new screen through the current navigator.
            LinkButton(tr, { navigator.navigate(Screen.TestWhatsNew()) })
        }
        Field {
            val tr = i18n.tr(eventLogStrings[0])
            LinkButton(tr, {
                // Opening runs in GlobalScope, so the click returns at once.
                GlobalScope.launch {
                    statisticsManager.openEventLog()
                }
            })
        }
        Field {
            val tr = i18n.tr(statisticsStrings[2])
            LinkButton(tr, {
                GlobalScope.launch {
                    // The snackbar is shown only after the dump call returns, in the same
                    // coroutine; if the call throws, no snackbar appears.
                    statisticsManager.forcedDumpJBAnalytics()
                    snackbarManager.showSnackbar(SnackbarInfo.statisticsWasSent())
                }
            })
        }
    }
}

// Reverses the XOR encoding of a stored string constant.
private fun decodeString(key: Int, encoded: String, mask: (Int) -> Int): String {
    val chars = encoded.toCharArray()
    // Single-char input gets an extra XOR with mask(6) first.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor mask(6)).toChar()
    }
    for (index in chars.indices) {
        // mask applies its own position % 7, so index 10 uses the same entry as index 3.
        chars[index] = (chars[index].code xor (key xor mask(index))).toChar()
    }
    return String(chars).intern()
}

// Splits a packed constant into its strings; every chunk after the first is preceded by its length.
private fun unpackStrings(packed: String, firstLength: Int, key: Int, mask: (Int) -> Int, into: MutableList<String>) {
    var length = firstLength
    // index starts at -1 so the first increment lands on 0; each later increment steps past the
    // length char that comes before a chunk.
    var index = -1
    // Empty input appends eight blank strings and returns without entering the loop.
    if (packed.isEmpty()) return repeat(8) { into += "" }
    while (true) {
        index++
        into.add(decodeString(key, packed.substring(index, index + length), mask))
        index += length
        if (index >= packed.length) {
            break
        }
        // The char at index gives the next chunk's length; with a length char at 20, the loop's
        // increment starts the next chunk at 21, and it runs for that length.
        length = packed[index].code
    }
}

/**
 * Each mask function returns one of seven fixed entries chosen by position % 7, so position 7
 * reuses the entry for position 0.
 */
private fun sectionMask(position: Int): Int = when (position % 7) {
    0 -> 18
    1 -> 92
    2 -> 121
    3 -> 118
    4 -> 119
    5 -> 44
    else -> 127
}

/**
 * Same seven-entry wrap, used for contentStrings.
 */
private fun contentMask(position: Int): Int = when (position % 7) {
    0 -> 60
    1 -> 90
    2 -> 40
    3 -> 62
    4 -> 117
    5 -> 45
    else -> 105
}

/**
 * Used only for the single graphics warning string.
 */
private fun graphicsWarningMask(position: Int): Int = when (position % 7) {
    0 -> 122
    1 -> 76
    2 -> 55
    3 -> 49
    4 -> 33
    5 -> 100
    else -> 88
}

/**
 * Used for graphicsLabelStrings.
 */
private fun graphicsLabelMask(position: Int): Int = when (position % 7) {
    0 -> 12
    1 -> 113
    2 -> 21
    3 -> 34
    4 -> 31
    5 -> 29
    else -> 127
}

/**
 * Used for whatsNewStrings.
 */
private fun whatsNewMask(position: Int): Int = when (position % 7) {
    0 -> 88
    1 -> 94
    2 -> 15
    3 -> 119
    4 -> 89
    5 -> 26
    else -> 8
}

/**
 * Used for eventLogStrings.
 */
private fun eventLogMask(position: Int): Int = when (position % 7) {
    0 -> 81
    1 -> 31
    2 -> 90
    3 -> 36
    4 -> 70
    5 -> 89
    else -> 13
}

/**
 * Used for statisticsStrings, and like the others it wraps every seven positions.
 */
private fun statisticsMask(position: Int): Int = when (position % 7) {
    0 -> 91
    1 -> 111
    2 -> 26
    3 -> 67
    4 -> 9
    5 -> 31
    else -> 60
}
