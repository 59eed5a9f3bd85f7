/*
 * Elevation overlay that ignores both the given color and the elevation and always returns the
 * current DIALOG_BACKGROUND value.
 */
package jewel

import androidx.compose.material.ElevationOverlay
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import unnamed.DIALOG_BACKGROUND

internal object DropdownElevationOverlay : ElevationOverlay {

    @Composable
    override fun apply(color: Color, elevation: Dp): Color {
        return DIALOG_BACKGROUND.current
    }
}
