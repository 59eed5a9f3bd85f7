/*
 * Draws a thin, full-width gradient strip pinned to the top or bottom edge of an enclosing Box,
 * fading between the theme's surface color and transparent. TopBlinker and BottomBlinker choose
 * only the alignment and the gradient direction, then delegate to Blinker, which layers a Spacer
 * above its siblings through zIndex.
 */
package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.zIndex

import jewel.unit

val DEFAULT_BLINKER_HEIGHT: Dp = 2.5.unit

/**
 * The gradient runs top to bottom, so putting surface first makes the strip solid at the top edge
 * and fade downward.
 */
@Composable fun BoxScope.TopBlinker(
    height: Dp = DEFAULT_BLINKER_HEIGHT,
    zIndex: Float = 1f,
) = Blinker(
    height = height,
    alignment = Alignment.TopCenter,
    zIndex = zIndex,
    fromColor = MaterialTheme.colors.surface,
    toColor = Color.Transparent
)

/**
 * The colors are reversed so the solid surface color sits at the bottom edge.
 */
@Composable fun BoxScope.BottomBlinker(
    height: Dp = DEFAULT_BLINKER_HEIGHT,
    zIndex: Float = 1f,
) = Blinker(
    height = height,
    alignment = Alignment.BottomCenter,
    zIndex = zIndex,
    fromColor = Color.Transparent,
    toColor = MaterialTheme.colors.surface,
)

@Composable fun BoxScope.Blinker(
    height: Dp,
    alignment: Alignment,
    fromColor: Color,
    toColor: Color,
    zIndex: Float = 1f
) {
    // The background comes before height and fillMaxWidth in the chain, yet it still covers the
    // final strip size.
    Spacer(
        modifier = Modifier.align(alignment).zIndex(zIndex)
            .background(
                brush = Brush.verticalGradient(listOf(fromColor, toColor))
            )
            .height(height).fillMaxWidth()
    )
}
