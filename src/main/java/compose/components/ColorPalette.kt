/*
 * Maps an optional seed string to a stable entry of the subclass's gradient pairs; a null seed
 * picks the first.
 */
package compose.components

import androidx.compose.ui.graphics.Color
import kotlin.math.abs

abstract class ColorPalette {
    abstract val gradients: Array<Pair<Color, Color>>

    fun gradient(seed: String? = null): Pair<Color, Color> {
        val index = if (seed == null) 0 else abs(seed.hashCode()) % gradients.size
        return gradients[index]
    }
}
