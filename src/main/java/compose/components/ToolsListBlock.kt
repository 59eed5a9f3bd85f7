/*
 * Builds the tools list screen as up to five collapsible groups, in a fixed order: installed,
 * manually installed, automatically installed, online and available tools, each drawn only when
 * its list is non-empty. Each group's emptiness flag is computed once and passed to the earlier
 * groups, so a group can tell which groups follow it. Except for the installed group, each group
 * is expanded according to an optional forced visibility state, falling back to a preference read
 * from storage. Its toggle action gets the coroutine scope and storage manager. The companion
 * rebuilds the localization keys from an encoded table when the class is first loaded.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager


import kotlinx.coroutines.CoroutineScope

import org.xnap.commons.i18n.I18n

/**
 * Content of the tools list: the installed, manually installed, automatically installed,
 * online and available tool groups, each shown in its own CollapsibleColumn.
 */
internal class ToolsListBlock(
    private val installedTools: List<ToolItem>,
    private val manuallyInstalledTools: List<ApplicationManagerModelLocalEntryModel>,
    private val automaticallyInstalledTools: List<ApplicationManagerModelLocalEntryModel>,
    private val onlineTools: List<ApplicationManagerModelLocalEntryModel>,
    private val availableTools: List<ApplicationManagerModelRemoteEntryModel>,
    private val i18n: I18n,
    private val enforcedAvailableToolsVisibility: MutableState<Boolean?>,
    private val storage: State<Storage>,
    private val filter: String,
    private val model: ModelJson,
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val uninstallingToolState: MutableState<ToolUninstallInfo?>,
    private val selectedIndex: MutableState<Int?>,
    private val enforcedManualToolsVisibility: MutableState<Boolean?>,
    private val scope: CoroutineScope,
    private val storageManager: StorageManager,
    private val onToolLaunching: () -> Unit,
    private val onToolLaunched: () -> Unit,
    private val enforcedAutoToolsVisibility: MutableState<Boolean?>,
    private val enforcedOnlineToolsVisibility: MutableState<Boolean?>,
    private val readyToInstallTools: List<ApplicationManagerModelRemoteEntryModel>,
    private val anyUnseenFreshTools: Boolean,
) {
    /**
     * Each call re-reads the forced-visibility states and storage, so a change to any of them
     * recomposes the affected groups.
     */
    @Composable
    operator fun invoke() {
        // These five flags are taken once per composition and reused both to skip empty groups and
        // as arguments to the content of the earlier groups.
        val hasInstalledTools = installedTools.isNotEmpty()
        val hasManuallyInstalledTools = manuallyInstalledTools.isNotEmpty()
        val hasAutomaticallyInstalledTools = automaticallyInstalledTools.isNotEmpty()
        val hasOnlineTools = onlineTools.isNotEmpty()
        val hasAvailableTools = availableTools.isNotEmpty()
        if (hasInstalledTools) {
            // Title lookup with gettext context: trc takes a context string and a message string,
            // both from the decoded table.
            val installedToolsTitle = i18n.trc(stringTable[6], stringTable[1])
            CollapsibleColumn(
                { ColumnHeader(installedToolsTitle) },
                EmptyAction,
                closePanelWithAnimation = false,
                tooltip = {
                    GearContextMenuTooltip(
                        filter,
                        model,
                        i18n,
                        applicationManager,
                        statisticsManager,
                    )
                },
            ) {
                // Unlike the other groups, this one has no toggle action and passes no expansion
                // state, and it also receives the shared selection index.
                InstalledTools(
                    installedTools,
                    hasManuallyInstalledTools,
                    hasAutomaticallyInstalledTools,
                    hasOnlineTools,
                    hasAvailableTools,
                    uninstallingToolState,
                    selectedIndex,
                )
            }
        }
        if (hasManuallyInstalledTools) {
            val enforcedManualVisibility = enforcedManualToolsVisibility.value
            // A non-null forced value wins over the stored preference; for example forced false
            // with a stored true leaves the group collapsed, and a null forced value uses the
            // stored flag.
            val manualToolsExpanded = enforcedManualVisibility ?: storage.value.displayManuallyInstalledTools
            CollapsibleColumn(
                { ManualToolsHeader(model, enforcedManualToolsVisibility, storage, i18n)() },
                ToggleManualToolsVisibility(scope, enforcedManualToolsVisibility, storageManager),
                isStartPanelExpanded = manualToolsExpanded,
            ) {
                ManuallyInstalledTools(
                    manuallyInstalledTools,
                    uninstallingToolState,
                    hasAutomaticallyInstalledTools,
                    hasOnlineTools,
                    hasAvailableTools,
                    onToolLaunching,
                    applicationManager,
                    statisticsManager,
                    onToolLaunched,
                )
            }
        }
        // Same forced-or-stored expansion rule as the manual group, using the automatic-install
        // preference.
        if (hasAutomaticallyInstalledTools) {
            val enforcedAutoVisibility = enforcedAutoToolsVisibility.value
            val autoToolsExpanded = enforcedAutoVisibility ?: storage.value.displayAutomaticallyInstalledTools
            CollapsibleColumn(
                { AutoToolsHeader(model, enforcedAutoToolsVisibility, storage, i18n)() },
                ToggleAutoToolsVisibility(scope, enforcedAutoToolsVisibility, storageManager),
                isStartPanelExpanded = autoToolsExpanded,
            ) {
                // Called on the column's scope receiver, so the content is laid out inside the
                // collapsible column; the model is passed here but not to the manual group.
                it.InstalledToolsContent(
                    automaticallyInstalledTools,
                    hasOnlineTools,
                    hasAvailableTools,
                    model,
                    uninstallingToolState,
                    onToolLaunching,
                    applicationManager,
                    statisticsManager,
                    onToolLaunched,
                )
            }
        }
        // The header receives only the count of online tools, not the list itself.
        if (hasOnlineTools) {
            val enforcedOnlineVisibility = enforcedOnlineToolsVisibility.value
            val onlineToolsExpanded = enforcedOnlineVisibility ?: storage.value.displayOnlineTools
            CollapsibleColumn(
                { OnlineToolsHeader(onlineTools.size, enforcedOnlineToolsVisibility, storage, i18n)() },
                ToggleOnlineToolsVisibility(scope, enforcedOnlineToolsVisibility, storageManager),
                isStartPanelExpanded = onlineToolsExpanded,
            ) {
                // The group object is constructed and then invoked with the column scope, the same
                // pattern the available group uses.
                OnlineToolsGroup(
                    onlineTools,
                    uninstallingToolState,
                    hasAvailableTools,
                    onToolLaunching,
                    applicationManager,
                    statisticsManager,
                    onToolLaunched,
                )(it)
            }
        }
        if (hasAvailableTools) {
            // One toggle instance serves as both the column's toggle action and the header's hide
            // handler, so both controls act on the same forced-visibility state.
            val hideAvailableTools = ToggleAvailableToolsVisibility(scope, enforcedAvailableToolsVisibility, storageManager)
            // The resolver is remembered per pair of state objects, and derivedStateOf wraps it so
            // readers recompose only when the resolved Boolean changes.
            val resolvedAvailableToolsVisibility = derivedStateOf(
                remember(enforcedAvailableToolsVisibility, storage) {
                    ResolvedAvailableToolsVisibility(enforcedAvailableToolsVisibility, storage)
                }
            )
            // Remembered flag shared between the animation start and end callbacks and the group
            // content; it starts false on first composition.
            val availableToolsToggling = remember { mutableStateOf(false) }
            // Read through a helper so the composition subscribes to the resolved visibility and
            // reruns when it changes.
            val availableToolsExpanded = readVisibility(resolvedAvailableToolsVisibility)
            val availableToolsHeader: @Composable () -> Unit = {
                AvailableToolsHeader(readyToInstallTools, anyUnseenFreshTools, resolvedAvailableToolsVisibility, i18n, hideAvailableTools)()
            }
            // Both callbacks are remembered keyed on the flag object, so recompositions reuse the
            // same instances as long as the state is the same.
            val onAvailableToolsAnimationStart = remember(availableToolsToggling) { ToggleAnimationStart(availableToolsToggling) }
            val onAvailableToolsAnimationEnd = remember(availableToolsToggling) { ToggleAnimationEnd(availableToolsToggling) }
            CollapsibleColumn(
                availableToolsHeader,
                hideAvailableTools,
                isStartPanelExpanded = availableToolsExpanded,
                onAnimationStart = onAvailableToolsAnimationStart,
                onAnimationEnd = onAvailableToolsAnimationEnd,
            ) {
                // The content gets the same toggling flag the animation callbacks receive.
                AvailableToolsGroup(availableTools, availableToolsToggling)(it)
            }
        }
    }

    /**
     * Reading State.value inside composition registers a dependency on that state.
     */
    private fun readVisibility(state: State<Boolean>): Boolean {
        return state.value
    }

    companion object {
        /**
         * Holds the decoded strings indexed by position; the installed tools title uses entries 6
         * and 1.
         */
        private val stringTable: Array<String>

        // Decodes the string table: segments of the first part use key 97, those of the second part key 15.
        init {
            // Table size fixes how many segments may be decoded; each slot is filled at creation
            // so none is null.
            val table = Array<String?>(7) { "" }
            var index = 0
            var encoded = ""
            var encodedLength = "".length
            // Length of the first segment of the first part; later segment lengths come from the
            // encoded text itself.
            var segmentLength = 33
            var key = 97
            var secondPart = false
            var position = -1
            // Position starts at -1 and is incremented before each read, so each segment begins
            // one character after the length marker that precedes it.
            while (encoded.isNotEmpty()) {
                position++
                val segment = encoded.substring(position, position + segmentLength)
                // Segments fill the table in order across both parts, with the index carried over
                // when the second part starts.
                table[index++] = decodeString(key, toScrambledChars(segment))
                position += segmentLength
                if (position < encodedLength) {
                    // The character right after a segment is read as the next segment's length, as
                    // its code value.
                    segmentLength = encoded[position].code
                    continue
                }
                // After the second part ends the loop stops; after the first it resets every
                // cursor and switches to the second part's text, first length and key.
                if (secondPart) {
                    break
                }
                encoded = ""
                encodedLength = "".length
                segmentLength = 37
                key = 15
                secondPart = true
                position = -1
            }
            // The unchecked cast is sound at runtime because every element was assigned a non-null
            // String.
            stringTable = @Suppress("UNCHECKED_CAST") (table as Array<String>)
        }

        // Read and write the available tools flag for the lambdas of the available tools group.
        internal fun readFlag(state: MutableState<Boolean>): Boolean {
            return state.value
        }

        /**
         * Assigning the MutableState value notifies every composition that read it.
         */
        internal fun writeFlag(state: MutableState<Boolean>, newValue: Boolean) {
            state.value = newValue
        }

        /**
         * Only arrays shorter than two characters are changed, by XORing their first character
         * with 41; longer segments are returned untouched.
         */
        private fun toScrambledChars(str: String): CharArray {
            val res = str.toCharArray()
            if (res.size < 2) {
                val c = res[0]
                val code = c.code
                val xored = code xor 41
                res[0] = xored.toChar()
            }
            return res
        }

        /**
         * Decodes in place: each character is XORed with the segment key combined by XOR with a
         * value picked by position modulo 7, so the pattern repeats every seven characters.
         */
        private fun decodeString(key: Int, charArray: CharArray): String {
            var ci = 0
            val len = charArray.size
            while (ci < len) {
                val i = charArray[ci]
                var new_xor_key: Int
                // For example character 8 uses slot 8 % 7 = 1, and every position of 6 modulo 7
                // falls to the else branch.
                when (ci % 7) {
                    0 -> new_xor_key = 81
                    1 -> new_xor_key = 46
                    2 -> new_xor_key = 78
                    3 -> new_xor_key = 118
                    4 -> new_xor_key = 122
                    5 -> new_xor_key = 29
                    else -> new_xor_key = 41
                }
                charArray[ci] = (i.code xor (key xor new_xor_key)).toChar()
                ci = ci + 1
            }
            // Interning makes equal decoded strings share one instance from the string pool.
            val result = String(charArray).intern()
            return result
        }
    }
}
