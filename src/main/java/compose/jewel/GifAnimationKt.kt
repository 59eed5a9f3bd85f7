/*
 * Plays a Skia codec's animation in Compose: a GifAnimation object is advanced with each frame's
 * timestamp inside a launched loop, then drawn, scaled, into a Canvas.
 */
package compose.jewel

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.nativeCanvas
import org.jetbrains.skia.Codec

@Composable
fun GifAnimation(
    codec: Codec,
    scaleX: Float,
    scaleY: Float,
    modifier: Modifier = Modifier,
) {
    // Keyed on codec, so recomposition keeps the same animation and a new codec starts a fresh
    // one.
    val animation = remember(codec) { GifAnimation(codec) }
    LaunchedEffect(animation) {
        // Advance the animation on every frame for as long as the effect is active
        while (true) {
            withFrameNanos(animation::update)
        }
    }
    Canvas(modifier) {
        val canvas = drawContext.canvas
        val size = drawContext.size
        // Save and restore bracket the scale so it doesn't carry into later drawing.
        canvas.save()
        drawContext.transform.scale(scaleX, scaleY, Offset.Zero)
        animation.draw(drawContext.canvas.nativeCanvas)
        canvas.restore()
        drawContext.size = size
    }
}
