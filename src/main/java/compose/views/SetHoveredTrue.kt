/*
 * Sets the shared hover state to true when invoked, yet always returns false.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class SetHoveredTrue(
    private val hoveredState: MutableState<Boolean>,
) : Function0<Boolean> {

    override fun invoke(): Boolean {
        hoveredState.value = true
        return false
    }

}
