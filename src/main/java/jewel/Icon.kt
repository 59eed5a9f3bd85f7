/*
 * Wraps the Material icon in a centred box. Size and box size are each applied only when given.
 */
package jewel

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp

/**
 * Shows [imageVector] at [size], centered in a box of [boxSize] (each only where specified).
 */
@Composable
fun Icon(
    imageVector: ImageVector,
    contentDescription: String?,
    size: Dp = Dp.Unspecified,
    boxSize: Dp = Dp.Unspecified,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
) {
    Box(
        modifier = if (boxSize.value.isNaN()) modifier else modifier.size(boxSize),
        contentAlignment = Alignment.Center,
    ) {
        // The fully qualified name calls the Material Icon, not this function of the same name.
        androidx.compose.material.Icon(
            imageVector = imageVector,
            contentDescription = contentDescription,
            modifier = if (size.value.isNaN()) Modifier else Modifier.size(size),
            tint = tint,
        )
    }
}
