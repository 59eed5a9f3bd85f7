/*
 * Clears the download cache in the background when invoked, holding a shared boolean state true
 * while the clearing runs.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationDiskUsage
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ToolsSectionRemoveAction(
    private val diskUsageManager: ApplicationDiskUsage,
    private val removingState: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        GlobalScope.launch {
            removingState.value = true

            try {
                diskUsageManager.clearDownloadCache()
            } finally {
                // This runs in finally, so the flag returns to false even when clearDownloadCache
                // throws.
                removingState.value = false
            }
        }
    }
}
