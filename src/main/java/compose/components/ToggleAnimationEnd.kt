/*
 * Hands togglingState and false to ToolsListBlock.writeFlag when called, ignoring the Boolean it
 * is given.
 */
package compose.components

import androidx.compose.runtime.MutableState

class ToggleAnimationEnd(private val togglingState: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        ToolsListBlock.writeFlag(togglingState, false)
    }
}
