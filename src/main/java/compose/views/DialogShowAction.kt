/*
 * Makes a dialog appear by setting its shared Compose visibility state to true.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class DialogShowAction(
    private val dialogVisibleState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        dialogVisibleState.value = true
    }
}
