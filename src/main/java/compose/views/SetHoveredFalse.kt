/*
 * Sets the shared hover state to false when invoked, and always returns false.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class SetHoveredFalse(
    private val hoveredState: MutableState<Boolean>,
) : Function0<Boolean> {

    override fun invoke(): Boolean {
        hoveredState.value = false
        return false
    }

}
