/*
 * Implements a placement block as a function object that places one placeable at a fixed pixel
 * offset in the layout.
 */
package compose.components

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.IntOffset

/**
 * Places the placeable at the given offset.
 */
internal class TabSwitchPlaceAtOffset(
    private val placeable: Placeable,
    private val offset: IntOffset
): (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) = with(scope) {
        placeable.place(offset.x, offset.y)
    }
}
