/*
 * Renders the leftover IDE directories grouped by application, along with two confirmation
 * dialogs, and builds its UI string keys into a shared array when the class loads. invoke reads
 * three MutableState holders on each composition. noDirectoriesVisibleState replaces everything
 * with a message, confirmDeleteState picks which application's single-delete dialog to show, and
 * confirmDeleteAllState shows the delete-all dialog. The Delete buttons and both dialogs' action
 * objects are all handed these same holders, so dialog visibility is driven through them.
 * Localized text comes from i18n, looked up by entries of the companion's strings array.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.DirectoryInfo
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.humanFileSize
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.Dialog
import compose.components.decorations.SecondaryText
import compose.jewel.TooltipArea
import java.time.Instant
import jewel.Button
import jewel.unit
import kotlinx.coroutines.CoroutineScope
import org.xnap.commons.i18n.I18n
import unnamed.humanizedRelativeTime

/**
 * The three MutableState parameters are shared with the caller and with the action objects.
 * groupedDirectoryInfos and combinedInfos are both keyed by entries of applications, and the order
 * of applications sets the display order.
 */
class LeftoverIDEDirectoriesContent(
    private val i18n: I18n,
    private val confirmDeleteAllState: MutableState<Boolean>,
    private val noDirectoriesVisibleState: MutableState<Boolean>,
    private val confirmDeleteState: MutableState<LeftoverIDEDirectoryInfo.Companion.Application?>,
    private val groupedDirectoryInfos: Map<LeftoverIDEDirectoryInfo.Companion.Application, List<LeftoverIDEDirectoryInfo>>,
    private val statisticsManager: StatisticsManager,
    private val diskUsageManager: ApplicationDiskUsage,
    private val leftoverIDEDirectoryInfos: MutableList<LeftoverIDEDirectoryInfo>,
    private val applications: List<LeftoverIDEDirectoryInfo.Companion.Application>,
    private val combinedInfos: Map<LeftoverIDEDirectoryInfo.Companion.Application, DirectoryInfo>,
    private val osIntegrationManager: OSIntegrationManager,
    private val localScope: CoroutineScope
) {
    /**
     * Reading the .value of the MutableState holders inside this composable makes Compose
     * recompose the content whenever any of them changes.
     */
    @Composable
    operator fun invoke() {
        // When this is set, only the message is composed: neither dialog nor the list appears,
        // even if a confirmation state is still set.
        if (noDirectoriesVisibleState.value) {
            NoDirectoriesMessage()
        } else {
            // The single-delete dialog appears only when an application is selected and its group
            // has at least one directory; a missing or empty group shows nothing. The title goes
            // through trn, so its plural form follows directoryInfos.size (1 takes strings[31], 3
            // takes strings[2]), and the application's fullName is substituted into it.
            confirmDeleteState.value?.let { application ->
                groupedDirectoryInfos[application]?.takeIf { it.isNotEmpty() }?.let { directoryInfos ->
                    Dialog(
                        title = tra(
                            i18n,
                            i18n.trn(strings[31], strings[2], directoryInfos.size.toLong()),
                            strings[25] to application.fullName
                        ),
                        text = i18n.tr(strings[20]),
                        onPrimaryAction = DeleteEventHandler(
                            statisticsManager,
                            application,
                            directoryInfos,
                            diskUsageManager,
                            confirmDeleteState
                        ),
                        primaryButton = i18n.tr(strings[24]),
                        dismissButton = i18n.tr(strings[21]),
                        onDismissAction = DismissSingleDeleteAction(
                            application,
                            confirmDeleteState
                        )
                    )
                }
            }

            // Composed after the single-delete dialog, so if both states are set, both dialogs are
            // present at once. Its primary handler receives the whole mutable
            // leftoverIDEDirectoryInfos list rather than one group.
            if (confirmDeleteAllState.value) {
                Dialog(
                    title = i18n.tr(strings[22]),
                    text = i18n.tr(strings[19]),
                    onPrimaryAction = DeleteAllLeftoverClickHandler(
                        statisticsManager,
                        leftoverIDEDirectoryInfos,
                        diskUsageManager,
                        confirmDeleteAllState
                    ),
                    primaryButton = i18n.tr(strings[3]),
                    dismissButton = i18n.tr(strings[14]),
                    onDismissAction = DismissDeleteAllAction(
                        confirmDeleteAllState
                    )
                )
            }

            Column(
                Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // An application is listed only if it has a non-empty group and an entry in
                // combinedInfos. The spacer test uses the index within applications, not the count
                // of rendered groups. So if the application at index 0 is skipped, the first
                // visible group still gets the 2-unit gap above it.
                applications.forEachIndexed { index, application ->
                    groupedDirectoryInfos[application]?.takeIf { it.isNotEmpty() }?.let { directoryInfos ->
                        combinedInfos[application]?.let { directoryInfo ->
                            if (index > 0) {
                                Spacer(Modifier.height(2.unit))
                            }
                            // In the header row, the weighted inner row takes the remaining width,
                            // which pushes the button to the right edge. Both inner rows use
                            // alignByBaseline, so the button text lines up with the application
                            // name's baseline.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Row(
                                    modifier = Modifier.weight(
                                        1f
                                    ).alignByBaseline(),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    Column(
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.Start
                                    ) {
                                        Text(
                                            text = application.fullName,
                                            style = MaterialTheme.typography.body1.copy(
                                                fontWeight = FontWeight.Bold
                                            ),
                                        )
                                        Spacer(Modifier.height(.75.unit))
                                        Row(
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.Top
                                        ) {
                                            // Shows the combined size from combinedInfos,
                                            // formatted by humanFileSize with 1 as its second
                                            // argument.
                                            SecondaryText(
                                                text = humanFileSize(directoryInfo.size, 1),
                                                style = MaterialTheme.typography.body2
                                            )
                                            // Instant.EPOCH is treated as having no date: when
                                            // lastModified equals it, both the relative-time label
                                            // and its spacer are left out.
                                            if (directoryInfo.lastModified != Instant.EPOCH) {
                                                Spacer(Modifier.width(1.unit))
                                                SecondaryText(
                                                    text = tra(
                                                        i18n,
                                                        strings[1],
                                                        strings[16] to humanizedRelativeTime(
                                                            directoryInfo.lastModified.toEpochMilli()
                                                        )
                                                    ),
                                                    style = MaterialTheme.typography.body2
                                                )
                                            }
                                        }
                                    }
                                }
                                Row(
                                    modifier = Modifier.padding(start = .5.unit)
                                        .alignByBaseline(),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // The click handler receives the application and
                                    // confirmDeleteState; the single-delete dialog above is driven
                                    // by that state's value.
                                    Button(
                                        textContent = i18n.tr(strings[8]),
                                        onClick = SingleDeleteConfirmAction(application, confirmDeleteState),
                                        minHeight = 2.unit
                                    )
                                }
                            }
                            // Each directory in the group gets its own row, preceded by a
                            // 0.75-unit spacer. This includes the first row, so its spacer
                            // separates it from the header.
                            directoryInfos.forEach { directoryInfo ->
                                Spacer(Modifier.height(.75.unit))
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    // The tooltip text substitutes the file manager name reported
                                    // by osIntegrationManager.
                                    TooltipArea(
                                        tra(
                                            i18n,
                                            strings[17],
                                            strings[15] to osIntegrationManager.fileManagerName
                                        )
                                    ) {
                                        LeftoverDirectoryLink(
                                            directoryInfo = directoryInfo,
                                            statisticsManager = statisticsManager,
                                            localScope = localScope,
                                            osIntegrationManager = osIntegrationManager
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Filled once by the init block when the companion is initialized. invoke reads entries by
         * fixed index, e.g. strings[31] and strings[2] as the singular and plural dialog title
         * keys.
         */
        private val strings: Array<String>

        init {
            // There are 33 slots, each starting as a non-null string, so any slot the loop does
            // not write keeps its initial value.
            val decoded = Array<String?>(33) { "" }
            var index = 0
            var data = ""
            var length = "".length
            var chunkLength = 50
            var position = -1
            var key = 19
            var secondPart = false
            // Each chunk is prefixed by its length; the data is split into two parts with different keys.
            while (data.isNotEmpty()) {
                // The pre-increment skips the length character read at the end of the previous
                // pass. Starting from -1, the first chunk of each part begins at index 0, with its
                // length preset to 50 in the first part and 60 in the second.
                position++
                val chunk = data.substring(position, position + chunkLength)
                // index is never reset, so the second part's results continue numbering right
                // after the first part's.
                decoded[index++] = decode(key, toChars(chunk))
                position += chunkLength
                // While position is still inside data, the character there is read as the next
                // chunk's length and the loop continues. For example, a character with code 12
                // makes the next substring 12 characters long.
                if (position < length) {
                    chunkLength = data[position].code
                    continue
                }
                // Reaching the end of the second part ends the loop. Reaching the end of the first
                // part resets data, length, chunkLength, position and key to the second part's
                // values and sets secondPart.
                if (secondPart) {
                    break
                }
                data = ""
                length = "".length
                chunkLength = 60
                position = -1
                key = 119
                secondPart = true
            }
            // Every slot was initialised to a non-null string and decode only returns non-null
            // strings, so no null can pass through this cast.
            @Suppress("UNCHECKED_CAST")
            strings = decoded as Array<String>
        }

        /**
         * A chunk shorter than two characters has its first character XORed with 0x7c. Longer
         * chunks are returned as a fresh array, which decode then modifies in place.
         */
        private fun toChars(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x7c).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The mask cycles with period 7 over the character index and is XORed with the
                // key. With key 19, index 0 uses 19 xor 47 = 60, and index 8 (8 % 7 = 1) uses 19
                // xor 33 = 50.
                val mask = when (i % 7) {
                    0 -> 47
                    1 -> 33
                    2 -> 80
                    3 -> 93
                    4 -> 21
                    5 -> 35
                    else -> 124
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            // The result is interned, so equal decoded strings share one instance from the JVM
            // string pool.
            return String(chars).intern()
        }
    }
}
