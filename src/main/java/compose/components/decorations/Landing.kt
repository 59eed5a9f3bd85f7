/*
 * Two modifiers that draw attention to an element. land scrolls the element into view whenever
 * enabled becomes true. highlight fades a hover-colored background in and then out again.
 */
package compose.components.decorations

import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import kotlinx.coroutines.delay
import unnamed.HOVER_BACKGROUND

fun Modifier.land(enabled: Boolean): Modifier = composed {
    val requester = remember { BringIntoViewRequester() }
    // Keyed on enabled, so each change to true asks scroll parents again to bring this element
    // into view.
    LaunchedEffect(enabled) {
        if (enabled) {
            requester.bringIntoView()
        }
    }
    bringIntoViewRequester(requester)
}

fun Modifier.highlight(enabled: Boolean, delayMillis: Int = 250): Modifier = composed {
    // Set once the highlight has faded in, so that it fades out again
    val landFinished = remember { mutableStateOf(false) }
    val factor = animateFloatAsState(
        targetValue = if (enabled && !landFinished.value) 1f else 0f,
        animationSpec = tween(2200, delayMillis, LinearOutSlowInEasing),
    )
    // With the default delay of 250, the fade-in starts after 250 ms and runs for 2200 ms. The
    // effect waits 2450 ms and then sets landFinished, which drops the target to 0 and fades the
    // background out. When enabled goes false, landFinished resets at once, so a later enable
    // highlights again.
    LaunchedEffect(enabled) {
        if (enabled) delay(delayMillis + 2200L)
        landFinished.value = enabled
    }
    background(HOVER_BACKGROUND.current.copy(alpha = factor.value))
}
