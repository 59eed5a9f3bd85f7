/*
 * Shared animation defaults: a tween that lasts 250 ms with FastOutSlowIn easing and no delay
 * unless told otherwise, and fade-in and fade-out transitions built on it.
 */
package compose.components.decorations

import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut

/**
 * Callers can override the duration, easing or delay, and the type parameter lets the same spec
 * animate any value.
 */
fun <T> defaultTween(
    durationMillis: Int = DEFAULT_ANIMATION_DURATION,
    easing: Easing = DEFAULT_ANIMATION_EASING,
    delayMillis: Int = 0
) = tween<T>(
    durationMillis = durationMillis,
    delayMillis = delayMillis,
    easing = easing
)

const val DEFAULT_ANIMATION_DURATION: Int = 250

const val FAST_ANIMATION_DURATION: Int = 120

val DEFAULT_ANIMATION_EASING = FastOutSlowInEasing


/**
 * Fades from fully transparent to opaque; the exit fades back down to fully transparent.
 */
val defaultEnterTransition = fadeIn(animationSpec = defaultTween(), initialAlpha = 0f)
val defaultExitTransition = fadeOut(animationSpec = defaultTween(), targetAlpha = 0f)
