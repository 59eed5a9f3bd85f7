package compose.jewel

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.nativeCanvas
import org.jetbrains.skia.skottie.Animation

/**
 * Renders a Skottie [Animation] into a [Canvas].
 *
 * @param animation The [Animation] to render.
 * @param loop If the animation should loop.
 * @param scale The scale of the rendered animation.
 * @param modifier The [Modifier] to be applied to the [Canvas].
 */
@Composable
fun SkottieAnimation(
    animation: Animation,
    loop: Boolean = true,
    scale: Float = 1f,
    modifier: Modifier = Modifier,
) {
    var frameTimeInSeconds by remember(animation) { mutableStateOf(0f) }
    Canvas(modifier) {
        scale(scale, scale, Offset.Zero) {
            drawIntoCanvas { canvas ->
                animation.seekFrameTime(frameTimeInSeconds).render(canvas.nativeCanvas)
            }
        }
    }

    LaunchedEffect(animation) {
        var lastFrameNanos = Long.MIN_VALUE
        do {
            val animationEnded = withFrameNanos { timeNanos ->
                // if it's the beginning of animation, just snapping the "last" time to this current time, so we could
                // then calculate delta relative to it
                if (lastFrameNanos == Long.MIN_VALUE) {
                    lastFrameNanos = timeNanos
                }
                val playTime = (timeNanos - lastFrameNanos).toFloat() / 1_000_000_000L
                frameTimeInSeconds = if (playTime >= animation.duration) {
                    lastFrameNanos = Long.MIN_VALUE
                    animation.duration
                } else {
                    playTime
                }
                frameTimeInSeconds == animation.duration && !loop
            }
        } while (!animationEnded)
    }
}
