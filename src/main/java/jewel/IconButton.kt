/*
 * Defines a clickable icon composable that passes a click modifier with button semantics and a
 * hand hover cursor to Icon. Its default ripple radius comes from the private helper below.
 */
package jewel

import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp

/**
 * The default tint is the current content color with the current content alpha applied. Passing
 * null as indication shows no ripple.
 */
@Composable
fun IconButton(
    imageVector: ImageVector,
    imageSize: Dp = Dp.Unspecified,
    size: Dp = Dp.Unspecified,
    contentDescription: String? = null,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    tint: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
    indication: Indication? = ripple(
        bounded = false,
        radius = getIndicationRadius(size, imageSize),
    )
) {
    // The interaction source is remembered so that the same source, and its press and hover state,
    // is kept across recompositions.
    val source = remember { MutableInteractionSource() }
    // imageSize sets the icon's own size and size sets its surrounding box. The click handling and
    // hover icon are added after the caller's modifier.
    Icon(
        imageVector = imageVector,
        contentDescription = contentDescription,
        size = imageSize,
        boxSize = size,
        modifier = modifier
            .clickable(
                interactionSource = source,
                indication = indication,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            )
            .pointerHoverIcon(PointerIcon.Hand),
        tint = tint,
    )
}

// Ripple radius: half the box size if set, else half the image size, else unspecified.
private fun getIndicationRadius(boxSize: Dp, imageSize: Dp):Dp{
    return when{
        // Dp.Unspecified has a NaN value, so this check finds a size that was set. For example,
        // boxSize 40.dp gives a radius of 20.dp even when imageSize is 24.dp.
        !boxSize.value.isNaN() -> boxSize / 2f
        // When only imageSize is set, for example 24.dp, the radius is 12.dp.
        !imageSize.value.isNaN() -> imageSize / 2f
        else -> Dp.Unspecified
    }
}
