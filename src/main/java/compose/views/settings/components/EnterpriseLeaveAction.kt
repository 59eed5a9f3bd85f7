/*
 * Click callback that sets tryingToLeave to true, so readers of that Compose state recompose.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

class EnterpriseLeaveAction(private val tryingToLeave: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        tryingToLeave.value = true
    }
}
