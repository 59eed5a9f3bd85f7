/*
 * Shows a callout in a popup beside an anchor, with an arrow on the side that faces it, and ties
 * callouts to informational onboarding steps. Callout waits, composes the popup transparent, fades
 * it in, scrolls the enclosing vertical scroll area when part of the callout is cut off, and only
 * then starts watching its position so that scrolling it mostly out of view closes it. Every way
 * of closing goes through one guard, so onDismissRequest runs at most once. OnboardingCallout
 * shows a Callout only for the active unprocessed step of its context and saves the step as
 * processed on dismissal; three fixed callouts build on it with translated headers and texts.
 */
package compose.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.compose.ui.window.Popup
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOnboardingManager
import com.jetbrains.toolbox.manager.InformationalOnboardingSteps
import components.layout.LocalVerticalScrollableRect
import components.layout.LocalVerticalScrollableState
import compose.components.decorations.defaultTween
import compose.jewel.HotkeyEffect
import compose.navigation.NavigateBack
import jewel.Button
import jewel.dialogText
import jewel.unit
import kotlinx.coroutines.delay
import unnamed.CALLOUT_BACKGROUND
import unnamed.CALLOUT_TEXT_COLOR

/**
 * Milliseconds before the popup is composed at all; until then only the effects run.
 */
private const val RenderCalloutTimeout = 500L

/**
 * Milliseconds of the scroll that centres a cut-off callout, followed by a pause of
 * RevealCalloutDuration before position checks may dismiss it.
 */
private const val ScrollToCalloutDuration = 750
private const val RevealCalloutDuration = 1000

// Share of the callout, in percent, that may stay hidden outside the container.
private const val CalloutHiddenPercentsThreshold = 25

/**
 * The padded width is three arrow widths because TopArrow and StartArrow inset the arrow by its
 * own width on each side; with 16 dp that is 48 dp, also the minimum content size.
 */
private val DefaultArrowWidth  = 16.dp
internal val DefaultPaddedArrowWidth = 3 * DefaultArrowWidth
internal val DefaultOffset = 2.dp

/**
 * Returns percents of the `calloutRect` placed outside of `containerRect` vertically.
 * Returns 0 if `containerRect` is null.
 * Returns 0 if callout fits into container.
 */
fun getHiddenPercents(calloutRect: Rect, containerRect: Rect? = null): Int {
	// Without a container nothing counts as hidden, so a callout outside a vertical scroll area is
	// never closed by its position.
	if (containerRect == null) {
		return 0
	}

	// Takes the larger overflow above or below; container 100..400 and callout 380..480 give
	// max(100 - 380, 480 - 400) = 80 px.
	val hiddenHeightPx = (containerRect.top - calloutRect.top).coerceAtLeast(calloutRect.bottom -containerRect.bottom)

	// Share of the callout's own height, truncated: 80 px hidden of a 100 px callout gives 80.
	return if (hiddenHeightPx > 0) {
		((hiddenHeightPx / calloutRect.height) * 100).toInt()
	} else {
		0
	}
}

/**
 * Renders the inner content of a callout with the dialog text style and the callout colours,
 * on a rounded background.
 *
 * Size is constrained between [DefaultPaddedArrowWidth] (as a square) and a maximum width of 280 dp.
 *
 * @param content The custom content to render.
 */
@Composable
private fun CalloutContent(content: @Composable () -> Unit) {
    // These locals reach everything inside, including the headline and button row that Callout
    // passes in as the body.
    CompositionLocalProvider(
        LocalTextStyle provides MaterialTheme.typography.dialogText,
        LocalContentColor provides CALLOUT_TEXT_COLOR.current,
        LocalContentAlpha provides CALLOUT_TEXT_COLOR.current.alpha
    ) {
        // Background comes before sizeIn and padding, so it fills the padded box, and the minimum
        // size keeps a one-word text at least 48 dp square with the defaults.
        Box(
            Modifier
                .background(CALLOUT_BACKGROUND.current, RoundedCornerShape(0.5.unit))
                .sizeIn(
                    minWidth = DefaultPaddedArrowWidth,
                    minHeight = DefaultPaddedArrowWidth,
                    maxWidth = 280.dp
                )
                .padding(2.unit),
            contentAlignment = Alignment.TopStart
        ) {
            content()
        }
    }
}

// The callout composable: a popup that shows the arrow and content in the chosen
// layout, and the effects that reveal the callout and dismiss it when it is
// scrolled out of view.

@Composable
fun Callout(
    alignment: CalloutAlignment? = CalloutAlignment.Bottom,
    arrowAlignment: ArrowAlignment? = ArrowAlignment.Center,
    offset: DpOffset = DpOffset.Companion.Unspecified,
    onDismissRequest: () -> Unit,
    headline: (@Composable RowScope.() -> Unit)? = null,
    button: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // The headline above and the button row below the content, when given.
    val calloutBody: @Composable () -> Unit = {
        Column {
            // Headline first, then content, then buttons pushed to the end of their row with a gap
            // above.
            headline?.let { CalloutHeader(it) }
            content()
            button?.let { Row(Modifier.padding(top = 1.5.unit), horizontalArrangement = Arrangement.End) { it() } }
        }
    }

    // LocalDensity and the enclosing scroll context.
    val density = LocalDensity.current
    // Both are null outside a vertical scroll container; then the reveal scroll is skipped and
    // getHiddenPercents always returns 0, so position never dismisses.
    val scrollState = LocalVerticalScrollableState.current
    val scrollableRect = LocalVerticalScrollableRect.current

    // Alpha 0→1 gives a fade-in.
    val animatedAlpha = remember { Animatable(0f) }

    // Position the popup using a CalloutPositionProvider
    val calloutPositionProvider =
        remember(alignment) {
            // Rebuilt only when alignment changes; arrowAlignment, offset and density are captured
            // from the composition that first builds it. Both alignments must be non-null despite
            // the nullable parameters, since !! throws otherwise.
            CalloutPositionProvider(
                calloutAlignment = alignment!!,
                arrowAlignment = arrowAlignment!!,
                density = density,
                offset = offset,
            )
        }

    // popupRect: the popup's bounds in the root, captured from onGloballyPositioned
    // after every layout pass.
    val popupRect = remember { mutableStateOf(Rect.Zero) }
    // Gates composing the Popup; false for the first RenderCalloutTimeout milliseconds.
    val calloutRendered = remember { mutableStateOf(false) }
    // true once the reveal sequence (fade-in and optional scroll) has finished; used to gate scroll detection.
    val calloutAnimationFinished = remember { mutableStateOf(false) }
    // Set once by calloutClose and never reset, which makes closing a one-time action.
    val dismissCalled = remember { mutableStateOf(false) }

    // Dismissal guard and scroll detection
    // A function so it can be called from the scroll detection, the DisposableEffect
    // and the navigate-back HotkeyEffect, while onDismissRequest runs only once.
    val calloutClose: () -> Unit = remember {
        {
            if (!dismissCalled.value) {
                // The flag is set before the callback so a dispose or scroll event triggered while
                // onDismissRequest runs does not call it a second time.
                dismissCalled.value = true
                onDismissRequest()
            }
        }
    }

    // Shared by all four layouts, so the fade and the position tracking apply whichever side is
    // chosen; popupRect is recorded on every layout, also before the reveal ends, because the
    // reveal step reads it.
    val calloutModifier =
        androidx.compose.ui.Modifier
            .graphicsLayer(alpha = animatedAlpha.value)
            .onGloballyPositioned { coordinates ->
                popupRect.value = coordinates.boundsInRoot()
                // Skipped until the reveal is done; otherwise a callout that starts out cut off,
                // which the reveal scroll is meant to bring into view, could close at once.
                if (calloutAnimationFinished.value) {
                    val popupHiddenPercents =
                        getHiddenPercents(popupRect.value, scrollableRect)
                    // With 30 px of a 100 px callout outside the container the share is 30, at or
                    // above 25, so it closes; 24 px keeps it open.
                    if (popupHiddenPercents >= CalloutHiddenPercentsThreshold) {
                        calloutClose()
                    }
                }
            }

    // Render popup
    if (calloutRendered.value) {
        // Placement relative to the anchor is left entirely to the remembered position provider.
        Popup(
            popupPositionProvider = calloutPositionProvider,
        ) {
            when (alignment) {
                // Callout above the anchor: content first, then the arrow pointing down at it.
                CalloutAlignment.Top -> {
                    Column(
                        calloutModifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = arrowAlignment!!.horizontalAlignment,
                    ) {
                        CalloutContent(calloutBody)
                        TopArrow(invert = false)
                    }
                }

                // Callout below the anchor: the arrow, rotated to point up, comes before the
                // content.
                CalloutAlignment.Bottom -> {
                    Column(
                        calloutModifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = arrowAlignment!!.horizontalAlignment,
                    ) {
                        TopArrow(invert = true)
                        CalloutContent(calloutBody)
                    }
                }

                // Callout at the anchor's start side: content, then the arrow pointing right.
                CalloutAlignment.Start -> {
                    Row(
                        calloutModifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = arrowAlignment!!.verticalAlignment,
                    ) {
                        CalloutContent(calloutBody)
                        StartArrow(invert = false)
                    }
                }

                // Callout at the end side: the arrow, rotated to point left, then the content.
                CalloutAlignment.End -> {
                    Row(
                        calloutModifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = arrowAlignment!!.verticalAlignment,
                    ) {
                        StartArrow(invert = true)
                        CalloutContent(calloutBody)
                    }
                }

                else -> {}
            }
        }
    }

    // Wait 500ms, render the callout and fade it in. If it is partly hidden in the
    // scrollable area, scroll it to the center and wait before marking it revealed.
    LaunchedEffect(Unit) {
        // popupRect stays Rect.Zero until the popup composed after this line is first laid out.
        delay(RenderCalloutTimeout)
        calloutRendered.value = true

        // Suspends until fully opaque, so the check below reads whatever bounds
        // onGloballyPositioned recorded during the fade.
        animatedAlpha.animateTo(
            targetValue = 1f,
            animationSpec = defaultTween(),
        )

        // Any cut-off share, even one below the dismiss threshold, starts the scroll.
        if (scrollState != null &&
            scrollableRect != null &&
            getHiddenPercents(
                popupRect.value,
                scrollableRect,
            ) > 0
        ) {
            val currentPopupRect = popupRect.value
            // Positive when the callout's centre lies below the container's; centres at 500 and
            // 300 px scroll the content by 200 px so the callout ends up centred.
            val centerDelta = currentPopupRect.center.y - scrollableRect.center.y
            scrollState.animateScrollBy(centerDelta, animationSpec = defaultTween(durationMillis = ScrollToCalloutDuration))
            // Extra wait after the scroll before position checks begin.
            delay(RevealCalloutDuration.toLong())
        }

        // From here on, onGloballyPositioned may close the callout when it is scrolled away.
        calloutAnimationFinished.value = true
    }

    // Dismissal
    DisposableEffect(Unit) {
        // Leaving the composition counts as a dismissal unless one has already happened.
        onDispose { calloutClose() }
    }

    // The back-navigation hotkey closes the callout through the same guard.
    HotkeyEffect(NavigateBack, calloutClose)
}

/**
 * Fills a box with the callout background clipped to ArrowShape; the box is sized after the
 * background is set, and inverting rotates the drawing without changing the measured size.
 */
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
        // With the default 16 dp width this is 16 x 8.
        ArrowDirection.ToBottom -> IntSize(widthPx, widthPx / 2)
        // With the default 16 dp width this is 8 x 16.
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

    // Despite its name, widthPx holds a dp value, so the sizes are turned back into dp here.
    Box(
        modifier = modifier.background(CALLOUT_BACKGROUND.current, ArrowShape(direction)).size(size.width.dp, size.height.dp)
    )
}

/**
 * Arrow for callouts above or below the anchor; the Callout column's horizontal alignment moves
 * this whole padded row to the start, centre or end.
 */
@Composable
internal fun TopArrow(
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

/**
 * Arrow for side callouts: a column padded vertically by the arrow width, three widths tall in
 * all, placed by the Callout row's vertical alignment.
 */
@Composable
internal fun StartArrow(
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

// Onboarding callout composable: hides itself once onboarding is finished or its step is processed,
// registers the step as unprocessed, and shows the callout while the step is the active one of its context.
@Composable
fun OnboardingCallout(
  step: InformationalOnboardingSteps,
  calloutAlignment: CalloutAlignment = CalloutAlignment.Bottom,
  arrowAlignment: ArrowAlignment = ArrowAlignment.Center,
  offset: DpOffset = DpOffset.Unspecified,
  header: String? = null,
  text: String
) {
    val onboardingManager = LocalOnboardingManager.current
    val i18n = LocalI18n.current

    // onboarding is finished
    val informationalOnboardingFinished by onboardingManager.informationalOnboardingFinished.collectAsState()
    // Both early returns come before the LaunchedEffect, so a finished or processed step is never
    // registered again.
    if (informationalOnboardingFinished) {
        return
    }

    // step already processed
    val processedSteps by onboardingManager.processedInformationalSteps.collectAsState()
    if (processedSteps.contains(step.id)) {
        return
    }
    val unprocessedSteps by onboardingManager.unprocessedInformationalSteps.collectAsState()
    // Only the first unprocessed step of the same context shows, so steps that share a context
    // appear one at a time in the manager's list order.
    val activeStep = unprocessedSteps.firstOrNull { it.context == step.context }
    // Remembered once, so the same action closes the callout and serves the button; both save this
    // step as processed.
    val saveStep = remember { { onboardingManager.saveProcessedInformationalStep(step) } }
    // A step not yet registered shows nothing on the first composition, since the manager's list
    // does not hold it yet.
    if (activeStep == step) {
        // Any dismissal, including disposal when this step stops being the active one, reaches
        // saveStep through Callout's close guard.
        Callout(calloutAlignment, arrowAlignment, offset, saveStep, headline = header?.let { { Text(it) } },
            button = { Button(i18n.tr(messages[0]), saveStep, primary = true) }) {
            Text(text)
        }
    }

    // Keyed on step: runs after the first composition that gets past the early returns, and again
    // when step changes.
    LaunchedEffect(step) {
        onboardingManager.registerUnprocessedInformationalStep(step)
    }
}

// Encoded strings of the callout's button, decoded on first use
private val messages: Array<String> by lazy {
    // Filled in order, one entry per chunk, for up to three entries.
    val decoded = arrayOfNulls<String>(3)
    var count = 0
    val encoded = ""
    val length = "".length
    var chunk = 6
    var position = -1
    if (encoded.isEmpty()) return@lazy Array(3) { "" }
    // The first chunk is six characters; each later chunk is preceded by one character whose code
    // gives its length, skipped by the increment at the top of the loop.
    while (true) {
        position++
        decoded[count++] = decodeMessage(29, messageChars(encoded.substring(position, position + chunk)))
        position += chunk
        if (position >= length) {
            break
        }
        chunk = encoded[position].code
    }
    @Suppress("UNCHECKED_CAST")
    decoded as Array<String>
}

/**
 * A one-character chunk gets an extra fixed XOR before decodeMessage; longer chunks pass through
 * unchanged.
 */
private fun messageChars(s: String): CharArray {
    val cs = s.toCharArray()
    if (cs.size < 2) {
        cs[0] = (cs[0].code xor 0x27).toChar()
    }
    return cs
}

/**
 * XORs each character in place with the key combined with a mask that repeats every seven
 * positions, then interns the result.
 */
private fun decodeMessage(key: Int, cs: CharArray): String {
    for (index in cs.indices) {
        val mask = when (index % 7) {
            0 -> 63
            1 -> 55
            2 -> 117
            3 -> 64
            4 -> 82
            5 -> 83
            else -> 39
        }
        cs[index] = (cs[index].code xor (key xor mask)).toChar()
    }
    return String(cs).intern()
}

// Onboarding callouts for the available tools, the first installed IDE and the detected projects.

@Composable
fun AvailableToolsCallout() {
    val i18n = LocalI18n.current
    OnboardingCallout(
        step = InformationalOnboardingSteps.AvailableTools,
        calloutAlignment = CalloutAlignment.Bottom,
        arrowAlignment = ArrowAlignment.Start,
        offset = DpOffset(0.dp, 0.75.unit),
        header = i18n.tr(stringTable[18]),
        text = i18n.tr(stringTable[27]),
    )
}

@Composable
fun FirstIDEInstalledCallout() {
    // Same pattern for the first installed IDE, with an end-aligned arrow and no offset.
    val i18n = LocalI18n.current
    OnboardingCallout(
        step = InformationalOnboardingSteps.FirstIDEInstalled,
        calloutAlignment = CalloutAlignment.Bottom,
        arrowAlignment = ArrowAlignment.End,
        header = i18n.tr(stringTable[7]),
        text = i18n.tr(stringTable[19]),
    )
}

@Composable
fun ProjectsDetectedCallout() {
    // Same pattern for detected projects, with a start-aligned arrow and a larger vertical offset.
    val i18n = LocalI18n.current
    OnboardingCallout(
        step = InformationalOnboardingSteps.ProjectsDetected,
        calloutAlignment = CalloutAlignment.Bottom,
        arrowAlignment = ArrowAlignment.Start,
        offset = DpOffset(0.dp, 1.unit),
        header = i18n.tr(stringTable[22]),
        text = i18n.tr(stringTable[9]),
    )
}

// Decoded string table, filled when the file is initialized.
private var stringTable: Array<String> = Array(28) { "" }

private fun toXorCharArray(value: String): CharArray {
    val chars = value.toCharArray()
    val key = 22
    // Only a single-character value is XORed with 22; any longer value comes back unchanged.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor key).toChar()
    }
    return chars
}

private fun decodeString(k: Int, v: CharArray): String {
    for (i in 0 until v.size) {
        val c = v[i]
        // The key repeats every seven positions, so index 9 uses the same entry as index 2, giving
        // k xor 83.
        val key = when (i % 7) {
            0 -> 78
            1 -> 57
            2 -> 83
            3 -> 20
            4 -> 33
            5 -> 51
            else -> 22
        }
        val keyI = k xor key
        // The array is changed in place, so the caller's array holds the result; running it again
        // with the same k restores the input, since XOR undoes itself.
        v[i] = (c.code xor keyI).toChar()
    }
    // Interning returns one shared instance for equal decoded strings.
    return String(v).intern()
}
