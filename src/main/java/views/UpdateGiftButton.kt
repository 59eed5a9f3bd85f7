/*
 * Draws a gift icon button. A click logs a what's-new open event tagged with the current
 * self-update version, then opens the what's-new screen for the given feed item. Outside snapshot
 * builds it then saves the build version as the last visited what's-new version.
 */
package views

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager
import compose.navigation.Navigator
import jewel.IconButton
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.Gift
import kotlinx.coroutines.flow.update
import navigation.Screen

class UpdateGiftButton(
    private val contentDescription: String,
    private val statisticsManager: StatisticsManager,
    private val selfUpdates: UpdateInfo,
    private val navigator: Navigator,
    private val currentFeedItem: RemoteFeedItem,
    private val storageManager: StorageManager,
) {
    /**
     * Because this is the invoke operator, a built instance is drawn by calling it like a function
     * inside composition.
     */
    @Composable
    operator fun invoke() {
        IconButton(
            Icon.Gift,
            2.25.unit,
            3.unit,
            contentDescription,
            {
                statisticsManager.whatsNew(
                    EventAction.open,
                    EventGenerator.mouse,
                    selfUpdates.current,
                    EventSource.header,
                )
                navigator.navigate(Screen.WhatsNewInCurrentApp(currentFeedItem))
                // Snapshot builds never mark the current version as seen.
                if (!Build.isSNAPSHOT) {
                    // The flow update helper may re-run this lambda if another writer changes the
                    // stored value first, so the copy must stay free of side effects.
                    storageManager.storage.update {
                        it.copy(lastVisitedWhatsNewVersion = Build.version)
                    }
                }
            },
        )
    }
}
