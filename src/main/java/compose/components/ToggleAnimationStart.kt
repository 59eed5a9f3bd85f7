/*
 * Hands togglingState and true to ToolsListBlock.writeFlag when called; the Boolean it is given is
 * ignored.
 */
package compose.components

import androidx.compose.runtime.MutableState

class ToggleAnimationStart(private val togglingState: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        ToolsListBlock.writeFlag(togglingState, true)
    }
}
