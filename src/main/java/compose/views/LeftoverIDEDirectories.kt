/*
 * Lists the directories that uninstalled tools left behind. The screen collects the disk-usage
 * state and groups its entries by application. For each group it computes the total size and the
 * latest modification time, orders the applications with LastModifiedComparator, and hands all of
 * this to LeftoverIDEDirectoriesContent. The confirmation states, for deleting everything or one
 * application, are created here. The footer's delete-all button and the content share them, so a
 * button can open a confirmation that the content shows. The "no directories visible" flag also
 * hides that footer.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.DirectoryInfo
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.demo.LocalDiskUsage
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.manager.StatisticsManager

import components.layout.View

import compose.components.LinkButton
import compose.components.decorations.SecondaryText

import java.time.Instant

import kotlinx.coroutines.CoroutineScope

/**
 * The directories that uninstalled tools left behind, grouped by tool version, each group deletable on its own or
 * all at once.
 */
@Composable
fun LeftoverIDEDirectories() {
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current
    val diskUsageManager = LocalDiskUsage.current
    val osIntegrationManager = LocalOsIntegration.current
    val localScope = rememberCoroutineScope()

    val diskUsage = diskUsageManager.diskUsage.collectAsState()
    // A fresh copy of the current list is taken on each recomposition, so it always reflects the
    // latest collected disk usage.
    val leftoverIDEDirectoryInfos = diskUsage.value.leftoverIDEDirectoryInfo.toMutableList()
    val groupedDirectoryInfos = leftoverIDEDirectoryInfos.groupBy { it.application }
    val combinedInfos = groupedDirectoryInfos.mapValues { (_, infos) ->
        DirectoryInfo(
            size = infos.sumOf { it.directoryInfo?.size ?: 0L },
            lastModified = infos.maxOf { it.directoryInfo?.lastModified ?: Instant.EPOCH }
        )
    }
    // Only the application keys are kept, in comparator order; the content looks up sizes and
    // dates in combinedInfos.
    val applications = combinedInfos.entries.sortedWith(LastModifiedComparator()).map { it.key }

    val confirmDeleteAllState = remember { mutableStateOf(false) }
    // A null value means that no single application is waiting for delete confirmation.
    val confirmDeleteState = remember { mutableStateOf<LeftoverIDEDirectoryInfo.Companion.Application?>(null) }
    // Keyed on whether the list is empty, so the flag resets to the new emptiness whenever that
    // changes; between such changes the content may set it itself.
    val noDirectoriesVisibleState = remember(leftoverIDEDirectoryInfos.isEmpty()) {
        mutableStateOf(leftoverIDEDirectoryInfos.isEmpty())
    }

    View(
        footerVisible = !noDirectoriesVisibleState.value,
        footerContent = { DeleteAllButton(i18n, confirmDeleteAllState).invoke() },
    ) {
        LeftoverIDEDirectoriesContent(
            i18n,
            confirmDeleteAllState,
            noDirectoriesVisibleState,
            confirmDeleteState,
            groupedDirectoryInfos,
            statisticsManager,
            diskUsageManager,
            leftoverIDEDirectoryInfos,
            applications,
            combinedInfos,
            osIntegrationManager,
            localScope
        ).invoke()
    }
}

/**
 * Shown instead of the list when no tool left a directory behind.
 */
@Composable
internal fun NoDirectoriesMessage() {
    SecondaryText(LocalI18n.current.tr("No leftover directories"))
}

/**
 * A leftover directory: its path, which opens it in the file manager.
 */
@Composable
internal fun LeftoverDirectoryLink(
    directoryInfo: LeftoverIDEDirectoryInfo,
    statisticsManager: StatisticsManager,
    localScope: CoroutineScope,
    osIntegrationManager: OSIntegrationManager,
) {
    // The shown path is the string form of whatever InfoPathSelector selects for this entry.
    val path = InfoPathSelector(directoryInfo).toString()
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        LinkButton(
            text = path,
            onClick = remember(path) { OpenConfigDirClick(statisticsManager, path, localScope, osIntegrationManager) }
        )
    }
}
