package compose.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.window.Popup
import components.layout.LocalVerticalScrollableRect
import components.layout.LocalVerticalScrollableState
import compose.components.decorations.defaultTween
import compose.jewel.HotkeyEffect
import compose.navigation.navigateBack
import kotlinx.coroutines.delay

// The callout composable: a popup that shows the arrow and content in the chosen
// layout, and the effects that reveal the callout and dismiss it when it is
// scrolled out of view.

@Composable
fun Callout(
    alignment: CalloutAlignment? = CalloutAlignment.Bottom,
    arrowAlignment: ArrowAlignment? = ArrowAlignment.Center,
    offset: DpOffset = DpOffset.Companion.Unspecified,
    onDismissRequest: () -> Unit,
    content: @Composable () -> Unit,
) {
    // ── Step 1: Capture state ────────────────────────────────────────────────
    // LocalDensity and the enclosing scroll context.
    val density = LocalDensity.current
    val scrollState = LocalVerticalScrollableState.current
    val scrollableRect = LocalVerticalScrollableRect.current

    // ── Step 2: Animate alpha ────────────────────────────────────────────────
    // Alpha 0→1 gives a fade-in.
    val animatedAlpha = remember { Animatable(0f) }

    // ── Step 3: Position the popup using a CalloutPositionProvider ───────────
    val calloutPositionProvider =
        remember(alignment) {
            CalloutPositionProvider(
                alignment = alignment,
                arrowAlignment = arrowAlignment,
                density = density,
                offset = offset,
            )
        }

    // popupRect: the popup's bounds in the root, captured from onGloballyPositioned
    // after every layout pass.
    val popupRect = remember { mutableStateOf(Rect.Zero) }
    val calloutRendered = remember { mutableStateOf(false) }
    // true once the reveal sequence (fade-in and optional scroll) has finished; used to gate scroll detection.
    val calloutAnimationFinished = remember { mutableStateOf(false) }
    val dismissCalled = remember { mutableStateOf(false) }

    // ── Step 4: Dismissal guard and scroll detection ─────────────────────────
    // A function so it can be called from the scroll detection, the DisposableEffect
    // and the navigate-back HotkeyEffect, while onDismissRequest runs only once.
    val calloutClose: () -> Unit = remember {
        {
            if (!dismissCalled.value) {
                dismissCalled.value = true
                onDismissRequest()
            }
        }
    }

    val calloutModifier =
        androidx.compose.ui.Modifier
            .graphicsLayer(alpha = animatedAlpha.value)
            .onGloballyPositioned { coordinates ->
                popupRect.value = coordinates.boundsInRoot()
                if (calloutAnimationFinished.value) {
                    val popupHiddenPercents =
                        getHiddenPercents(popupRect.value, scrollableRect)
                    if (popupHiddenPercents >= 25) {
                        calloutClose()
                    }
                }
            }

    // ── Step 5: Render popup ─────────────────────────────────────────────────
    if (calloutRendered.value) {
        Popup(
            popupPositionProvider = calloutPositionProvider,
        ) {
            when (alignment) {
                CalloutAlignment.Top -> {
                    Column(
                        calloutModifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = arrowAlignment!!.horizontalAlignment,
                    ) {
                        CalloutContent(content)
                        TopArrow(isBottom = false)
                    }
                }

                CalloutAlignment.Bottom -> {
                    Column(
                        calloutModifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = arrowAlignment!!.horizontalAlignment,
                    ) {
                        TopArrow(isBottom = true)
                        CalloutContent(content)
                    }
                }

                CalloutAlignment.Start -> {
                    Row(
                        calloutModifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = arrowAlignment!!.verticalAlignment,
                    ) {
                        CalloutContent(content)
                        StartArrow(isEnd = false)
                    }
                }

                CalloutAlignment.End -> {
                    Row(
                        calloutModifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = arrowAlignment!!.verticalAlignment,
                    ) {
                        StartArrow(isEnd = true)
                        CalloutContent(content)
                    }
                }

                else -> {}
            }
        }
    }

    // ── Step 6: Animate on appearance, scroll if needed ──────────────────────
    // Wait 500ms, render the callout and fade it in. If it is partly hidden in the
    // scrollable area, scroll it to the center and wait before marking it revealed.
    LaunchedEffect(Unit) {
        delay(500)
        calloutRendered.value = true

        animatedAlpha.animateTo(
            targetValue = 1f,
            animationSpec = defaultTween(),
        )

        if (scrollState != null &&
            scrollableRect != null &&
            getHiddenPercents(
                popupRect.value,
                scrollableRect,
            ) > 0
        ) {
            val currentPopupRect = popupRect.value
            val centerDelta = currentPopupRect.center.y - scrollableRect.center.y
            scrollState.animateScrollBy(centerDelta, animationSpec = defaultTween(durationMillis = 750))
            delay(1000)
        }

        calloutAnimationFinished.value = true
    }

    // ── Step 7: Dismissal ────────────────────────────────────────────────────
    DisposableEffect(Unit) {
        onDispose { calloutClose() }
    }

    HotkeyEffect(shortcut = navigateBack, onTrigger = calloutClose)
}
