package compose

import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.SnackbarResult

import com.jetbrains.toolbox.InAppNotificationDuration
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Adapts the SnackbarManager interface to a Compose SnackbarHostState, skipping a message whose
 * text is already on screen.
 */
class SnackbarManagerImpl(val statisticsManager: StatisticsManager) : SnackbarManager {

    /**
     * Set by connect; showSnackbar reads it directly, so it throws
     * UninitializedPropertyAccessException if called before connect, which callers can avoid by
     * suspending in awaitConnected first.
     */
    private lateinit var connectedState: SnackbarHostState
    /**
     * Guards messages and is held only while the list is checked or changed, never while a
     * snackbar is on screen.
     */
    private val mutex = Mutex()
    // Messages currently on screen, so that the same message is not shown twice at once
    private val messages = mutableListOf<String>()

    fun connect(snackbarHostState: SnackbarHostState) {
        this.connectedState = snackbarHostState
    }

    /**
     * Polls every 500 ms until connect has run, so it never returns if connect is never called.
     */
    suspend fun awaitConnected() {
        while (!this::connectedState.isInitialized) {
            delay(500)
        }
    }

    override suspend fun showSnackbar(info: SnackbarInfo): Boolean? {
        mutex.withLock {
            // A repeated text returns null without showing anything, so the result means null for
            // skipped, true for action clicked and false for dismissed.
            if (messages.contains(info.legacyMessage)) {
                return@showSnackbar null
            } else {
                messages.add(info.legacyMessage)
            }
        }
        val result = try {
            connectedState.showSnackbar(
                info.legacyMessage,
                info.legacyActionLabel,
                when (info.duration) {
                    InAppNotificationDuration.Short -> SnackbarDuration.Short
                    InAppNotificationDuration.Long -> SnackbarDuration.Long
                    InAppNotificationDuration.Indefinite -> SnackbarDuration.Indefinite
                }
            )
        } finally {
            // NonCancellable lets the removal finish even when the caller is cancelled
            // mid-display; otherwise the text would stay in messages and block that text from then
            // on.
            withContext(NonCancellable) {
                mutex.withLock {
                    messages.remove(info.legacyMessage)
                }
            }
        }
        // Reached only when showSnackbar returns normally, so a cancelled display sends no
        // statistics.
        sendStatisticsIfRequired(result, info, EventGenerator.mouse)
        return result == SnackbarResult.ActionPerformed
    }

    private fun sendStatisticsIfRequired(
        result: SnackbarResult,
        info: SnackbarInfo,
        eventGenerator: EventGenerator
    ) {
        // Any result other than ActionPerformed, such as a timeout, counts as cancel.
        val eventAction = if (result == SnackbarResult.ActionPerformed)
            EventAction.ok
        else EventAction.cancel
        // Without a notificationType no event is recorded.
        info.notificationType?.let {
            statisticsManager.event(
                Counters.UI.Notifications,
                eventGenerator + eventAction + it
            )
        }
    }
}
