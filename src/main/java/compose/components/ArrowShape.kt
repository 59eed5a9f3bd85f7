/*
 * Builds a triangular arrow outline, pointing down or right according to the direction given at
 * construction. createOutline asks getPathPoints for three corners scaled to the current size and
 * joins them into one path.
 */
package compose.components

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

internal class ArrowShape(private val direction: ArrowDirection) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        val pathPoints = getPathPoints(size)
        val path = Path().apply {
            for ((index, point) in pathPoints.withIndex()) {
                val (x, y) = point
                // The first point starts the outline, the others draw its edges
                val func = if (index == 0) this::moveTo else this::lineTo
                func(x, y)
            }
        }

        return Outline.Generic(path = path)
    }


    /**
     * Returns the corners in size units with the origin at top-left. For a 20 by 10 size, ToBottom
     * gives (0,0), (10,10), (20,0).
     */
    private fun getPathPoints(size: Size): List<Pair<Float, Float>> {
        return when (direction) {
            ArrowDirection.ToBottom -> listOf(
                0f to 0f,
                size.width / 2 to size.height,
                size.width to 0f
            )

            // The tip sits at the middle of the right edge, and the base runs along the left edge.
            ArrowDirection.ToRight -> listOf(
                0f to 0f,
                size.width to size.height / 2,
                0f to size.height
            )
        }
    }

}
