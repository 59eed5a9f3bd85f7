/*
 * Positions every popup at the center of the window, ignoring the anchor bounds and layout
 * direction.
 */
package compose.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.center
import androidx.compose.ui.window.PopupPositionProvider

object DialogPositionProvider : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // The offset is the window center minus half the content size, so a 200x100 popup in an
        // 800x600 window gets (300, 250).
        return IntOffset(
            windowSize.center.x - popupContentSize.center.x,
            windowSize.center.y - popupContentSize.center.y
        )
    }
}
