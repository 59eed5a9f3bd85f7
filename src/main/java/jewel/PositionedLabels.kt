/*
 * Wraps the shared Label so it can be placed beside a control with a fixed spacing of one unit on
 * the side that faces that control.
 */
package jewel

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Labels with a one-unit padding on their end ([left]) or start ([right]) side.
 */
object PositionedLabels {
    @Composable
    fun left(
        text: String,
        enabled: Boolean = true,
        modifier: Modifier = Modifier
    ) {
        // The padding is added after the caller's modifier, so it sits inside any background or
        // border the caller applies; the arguments are passed by position and must stay in Label's
        // parameter order.
        Label(
            text,
            modifier.padding(end = 1.unit),
            enabled
        )
    }

    @Composable
    fun right(
        text: String,
        enabled: Boolean = true,
        modifier: Modifier = Modifier
    ) {
        Label(
            text,
            modifier.padding(start = 1.unit),
            enabled
        )
    }
}
