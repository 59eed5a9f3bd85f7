/*
 * Wraps the foundation VerticalScrollbar so it can fade in and out: a 100 ms linear animation
 * moves an alpha between 0 and 1 as `visible` changes, and that alpha scales the theme's
 * onBackground color for both the idle and hovered thumb. The bar fills the available height, is
 * raised above siblings by `zIndex`, and is inset by `paddings`.
 */
package compose.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalScrollbarStyle
import androidx.compose.foundation.v2.ScrollbarAdapter
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import jewel.unit

/**
 * The vertical inset is half the 0.75-unit thumb thickness set below, so 0.375 units at each end.
 */
val DefaultScrollbarPaddings = PaddingValues(horizontal = 0.25.unit, vertical = 0.75.unit / 2)

@Composable
fun VerticalScrollbar(
    visible: Boolean,
    scrollbarAdapter: ScrollbarAdapter,
    modifier: Modifier = Modifier,
    zIndex: Float = 2f,
    paddings: PaddingValues = DefaultScrollbarPaddings,
) {
    // Hiding is done only through this alpha: the scrollbar stays composed, and at alpha 0 both
    // thumb colors become fully transparent (0.3 × 0 and 0.55 × 0).
    val alpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(durationMillis = 100, easing = LinearEasing)
    )

    VerticalScrollbar(
        adapter = scrollbarAdapter,
        modifier = modifier
            .zIndex(zIndex)
            .padding(paddings)
            .fillMaxHeight(),
        style = LocalScrollbarStyle.current.copy(
            thickness = 0.75.unit,
            unhoverColor = MaterialTheme.colors.onBackground.copy(alpha = 0.3f * alpha),
            hoverColor = MaterialTheme.colors.onBackground.copy(alpha = 0.55f * alpha)
        )
    )
}
