/*
 * Callback that closes the dialog at once, then purges old versions in a coroutine launched on the
 * application manager.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.EventGenerator

import kotlinx.coroutines.launch

internal class PurgeOldVersionsHandler(
    private val applicationManager: ApplicationManager,
    private val dialogState: MutableState<Boolean>,
    private val removingState: MutableState<Boolean>,
) : (EventGenerator) -> Unit {
    override fun invoke(generator: EventGenerator) {
        dialogState.value = false
        applicationManager.launch {
            // removingState brackets the purge call, so readers see true while purgeOldVersions
            // runs and false once it returns.
            removingState.value = true
            applicationManager.purgeOldVersions(false)
            removingState.value = false
        }
    }
}
