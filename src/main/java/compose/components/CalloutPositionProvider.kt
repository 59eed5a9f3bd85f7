/*
 * Places a callout popup beside its anchor as a Compose PopupPositionProvider. calculatePosition
 * first lines up the popup's alignment point with the anchor's matching point, then adds
 * calculateOuterOffset. That offset moves the popup fully outside the anchor, slides it along the
 * side for a non-centered arrow, and adds a DefaultOffset gap plus any caller offset, converting
 * Dp to pixels with the given density.
 */
package compose.components

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupPositionProvider

internal class CalloutPositionProvider(
    private val calloutAlignment: CalloutAlignment,
    private val arrowAlignment: ArrowAlignment,
    private val density: Density,
    private val offset: DpOffset,
    private val arrowWidth: Dp = DefaultPaddedArrowWidth
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        var resultOffset = IntOffset(0, 0)
        // Aligning a zero size within the anchor yields the anchor-relative point named by the
        // alignment; the same call on the popup size yields the matching point inside the popup.
        val anchorAlignmentOffset =
            calloutAlignment.alignment.align(
                IntSize.Companion.Zero,
                anchorBounds.size,
                layoutDirection
            )
        val popupAlignmentOffset =
            calloutAlignment.alignment.align(
                IntSize.Companion.Zero,
                popupContentSize,
                layoutDirection
            )
        resultOffset += anchorBounds.topLeft
        resultOffset += anchorAlignmentOffset
        // Subtracting the popup's point makes both points coincide, so at this stage the popup
        // still overlaps the anchor.
        resultOffset -= popupAlignmentOffset
        resultOffset += calculateOuterOffset(popupContentSize)

        return resultOffset
    }

    fun calculateOuterOffset(calloutSize: IntSize): IntOffset {
        var result = IntOffset(0, 0)

        val calloutAlignmentOffset =
            when (calloutAlignment) {
                // Shifting by the full callout height or width pushes it off the anchor onto the
                // aligned side.
                CalloutAlignment.Top -> IntOffset(0, -calloutSize.height)
                CalloutAlignment.Start -> IntOffset(-calloutSize.width, 0)
                CalloutAlignment.End -> IntOffset(calloutSize.width, 0)
                CalloutAlignment.Bottom -> IntOffset(0, calloutSize.height)
            }

        result += calloutAlignmentOffset

        if (arrowAlignment != ArrowAlignment.Center) {
            // Start shifts the callout toward positive x or y and End toward negative, by half the
            // callout length minus half the arrow width.
            val arrowAlignmentCoefficient =
                if (arrowAlignment == ArrowAlignment.Start) 1 else -1

            val arrowAlignmentOffset =
                when (calloutAlignment) {
                    CalloutAlignment.Top,
                    CalloutAlignment.Bottom -> {
                        // For a 200 px wide callout and an arrow width rounding to 20 px, offset
                        // is 100 - 10 = 90, so Start gives (90, 0) and End (-90, 0).
                        val offset =
                            calloutSize.width / 2 - with(density) { arrowWidth.roundToPx() } / 2
                        IntOffset(offset * arrowAlignmentCoefficient, 0)
                    }

                    CalloutAlignment.Start,
                    CalloutAlignment.End -> {
                        val offset =
                            calloutSize.height / 2 - with(density) { arrowWidth.roundToPx() } / 2
                        IntOffset(0, offset * arrowAlignmentCoefficient)
                    }
                }

            result += arrowAlignmentOffset
        }

        val alignmentOffset =
            when (calloutAlignment) {
                CalloutAlignment.Top ->
                    DpOffset(0.dp, DefaultOffset * -1)

                CalloutAlignment.Start ->
                    DpOffset(DefaultOffset * -1, 0.dp)

                CalloutAlignment.End -> DpOffset(DefaultOffset, 0.dp)
                CalloutAlignment.Bottom -> DpOffset(0.dp, DefaultOffset)
            }

        // The caller offset is added only when it is specified and non-zero; otherwise only the
        // DefaultOffset gap is used.
        val resultedOffset =
            if (offset != DpOffset.Companion.Unspecified && offset != DpOffset.Companion.Zero) {
                alignmentOffset + offset
            } else {
                alignmentOffset
            }

        // A zero total skips the pixel conversion; each axis is rounded to pixels separately.
        return if (resultedOffset != DpOffset.Companion.Zero) {
                result +
                        IntOffset(
                            with(density) { resultedOffset.x.roundToPx() },
                            with(density) { resultedOffset.y.roundToPx() }
                        )
            } else {
                result
            }
    }
}
