/*
 * Adds a Modifier that animates its content's drawn alpha from one value to another once composed.
 */
package compose.components.decorations

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha as drawAlpha

fun Modifier.alpha(
    from: Float = 0f,
    to: Float = 1f,
    animationSpec: AnimationSpec<Float> = defaultTween()
) = composed {
    // Remembered so recompositions keep the running value instead of resetting to from.
    val alphaAnim = remember { Animatable(from) }

    // Restarts only when from or to changes, continuing from the current value; changing
    // animationSpec alone does not restart.
    LaunchedEffect(from, to) {
        alphaAnim.animateTo(to, animationSpec)
    }
    // Reading value here recomposes every animation frame.
    drawAlpha(alphaAnim.value)
}
