/*
 * Wraps an update request as a no-argument function. Calling it launches a coroutine on the
 * application manager that updates the entry's application type on the entry's channel id.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import kotlinx.coroutines.launch

class UpdateApplicationAction(
    private val applicationManager: ApplicationManager,
    private val entry: ApplicationManagerModelLocalEntryModel
) : () -> Unit {
    override fun invoke() {
        applicationManager.launch {
            applicationManager.updateApplication(entry.feedItem.applicationType, entry.channelId)
        }
    }
}
