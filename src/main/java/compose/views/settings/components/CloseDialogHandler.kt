/*
 * Callback that hides a dialog by setting the shared visibility state to false; the event
 * generator is ignored.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.analytics.EventGenerator

internal class CloseDialogHandler(
    private val dialogState: MutableState<Boolean>,
) : (EventGenerator) -> Unit {
    override fun invoke(eventGenerator: EventGenerator) {
        dialogState.value = false
    }
}
