/*
 * Hides a dialog by setting the shared visibility state to false; the event generator passed in
 * goes unused.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.analytics.EventGenerator

internal class DialogDismissAlternateAction(
    private val dialogVisibleState: MutableState<Boolean>
) : (EventGenerator) -> Unit {
    override fun invoke(eventGenerator: EventGenerator) {
        dialogVisibleState.value = false
    }
}
