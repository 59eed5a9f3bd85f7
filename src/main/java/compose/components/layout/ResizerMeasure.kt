package compose.components.layout

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope

/**
 * Placement block of the Resizer layout, placing [placeable] at the origin
 */
internal class ResizerMeasure(private val placeable: Placeable) : (PlacementScope) -> Unit {

	override fun invoke(scope: PlacementScope) {
        with(scope) {
            placeable.place(0, 0)
        }
	}
}
