/*
 * No-argument callback that shows a dialog by setting the shared visibility state to true.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

internal class OpenDialogAction(private val dialogState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        dialogState.value = true
    }
}
