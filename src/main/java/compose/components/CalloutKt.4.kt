package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import unnamed.CALLOUT_BACKGROUND

/**
 * With this zero default the arrow has no size unless a width is passed.
 */
private val DefaultArrowWidth = 0.dp

@Composable
private fun Arrow(
    direction: ArrowDirection,
    modifier: Modifier = Modifier,
    invert: Boolean = false,
    width: Dp = DefaultArrowWidth,
) {
    // Truncates the dp value to a whole number, so 9.5.dp gives 9, and the ToBottom size becomes 9
    // x 4 after integer halving.
    val widthPx = width.value.toInt()
    // The arrow is half as deep as it is wide, oriented along its direction.
    val size = when (direction) {
        ArrowDirection.ToBottom -> IntSize(widthPx, widthPx / 2)
        ArrowDirection.ToRight -> IntSize(widthPx / 2, (widthPx))
    }

    @Suppress("NAME_SHADOWING")
    val modifier = if (invert) {
        // Rotation only changes drawing, not layout, so the box keeps its size while the arrow
        // points the opposite way.
        modifier.rotate(180f)
    } else {
        modifier
    }

    Box(
        modifier = modifier.background(CALLOUT_BACKGROUND.current, ArrowShape(direction)).size(size.width.dp, size.height.dp)
    )
}

@Composable
private fun TopArrow(
    modifier: Modifier = Modifier,
    invert: Boolean = false,
    width: Dp = DefaultArrowWidth,
) {
    // Insets the arrow by its own width on both sides, so a 10.dp arrow sits in a row 30.dp wide.
    Row(
        modifier = modifier.padding(horizontal = width),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Arrow(ArrowDirection.ToBottom, invert = invert, width = width)
    }
}

@Composable
private fun StartArrow(
    modifier: Modifier = Modifier,
    invert: Boolean = false,
    width: Dp = DefaultArrowWidth,
) {
    Column(
        modifier = modifier.padding(vertical = width),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Arrow(ArrowDirection.ToRight, invert = invert, width = width)
    }
}
