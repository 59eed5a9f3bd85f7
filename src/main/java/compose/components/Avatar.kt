/*
 * Draws initials on a two-colour linear gradient inside a clipped shape. The initials are
 * remembered per name through Avatars.initials. The gradient comes from
 * AvatarColorPalette.gradient, keyed on the first non-null of seed, email, url and name, so the
 * owner's identity decides the colours rather than the display name when one is given.
 */
package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import jewel.unit

/** Gradients behind the initials of an avatar; dark enough for white text. */
internal object AvatarColorPalette : ColorPalette() {
    /**
     * Six start/end pairs; which pair a key maps to is decided by ColorPalette.gradient.
     */
    override val gradients: Array<Pair<Color, Color>> = arrayOf(
        Color(0xFF3B6BD6) to Color(0xFF7A4BD1),
        Color(0xFF21866B) to Color(0xFF2E6FB5),
        Color(0xFFB4482F) to Color(0xFF9C3D8C),
        Color(0xFF5A5FC6) to Color(0xFF1F8A9E),
        Color(0xFF8A5A1E) to Color(0xFFB03A48),
        Color(0xFF44704A) to Color(0xFF6B4FA8),
    )
}

/**
 * The initials of [name] on a gradient picked by [seed] (or the [email] / [url] that identifies the owner,
 * else the name itself), in a [shape] of [size].
 */
@Composable
fun Avatar(
    name: String,
    modifier: Modifier = Modifier,
    seed: String? = null,
    email: String? = null,
    url: String? = null,
    size: Dp = 4.unit,
    shape: Shape = CircleShape,
) {
    // Remembered by name alone, so the initials are recomputed only when name changes.
    val initials = remember(name) { Avatars.initials(name) }
    val (start, end) = AvatarColorPalette.gradient(seed ?: email ?: url ?: name)
    Box(
        modifier.size(size).clip(shape).background(Brush.linearGradient(listOf(start, end))),
        contentAlignment = Alignment.Center
    ) {
        // Font size follows the box: 40% of the edge in dp, read as sp, so a 30 dp avatar gets 12
        // sp initials.
        Text(initials, color = Color.White, fontSize = (size.value * 0.4f).sp, fontWeight = FontWeight.Bold)
    }
}
