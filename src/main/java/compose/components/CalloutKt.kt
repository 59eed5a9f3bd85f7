package compose.components

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

private const val RenderCalloutTimeout = 500L

private const val ScrollToCalloutDuration = 750
private const val RevealCalloutDuration = 1000

// Share of the callout, in percent, that may stay hidden outside the container.
private const val CalloutHiddenPercentsThreshold = 25

private val DefaultArrowWidth  = 16.dp
internal val DefaultPaddedArrowWidth = 3 * DefaultArrowWidth
internal val DefaultOffset = 2.dp

/**
 * Returns percents of the `calloutRect` placed outside of `containerRect` vertically.
 * Returns 0 if `containerRect` is null.
 * Returns 0 if callout fits into container.
 */
fun getHiddenPercents(calloutRect: Rect, containerRect: Rect? = null): Int {
	if (containerRect == null) {
		return 0
	}

	val hiddenHeightPx = (containerRect.top - calloutRect.top).coerceAtLeast(calloutRect.bottom -containerRect.bottom)

	return if (hiddenHeightPx > 0) {
		((hiddenHeightPx / calloutRect.height) * 100).toInt()
	} else {
		0
	}
}
