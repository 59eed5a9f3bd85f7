/*
 * Shows a circular progress indicator with a fixed size and stroke, spinning when no progress
 * value is given.
 */
package jewel

import androidx.compose.foundation.layout.requiredSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun ProgressIndicator(
    progress: Float? = null,
    modifier: Modifier = Modifier
) {
    // The required size is applied first and ignores incoming constraints, and the caller's
    // modifier is chained inside it.
    val customModifier = 2.unit
        .let{ Modifier.requiredSize(it) }
        .then(modifier)
    val thickness = 0.25.unit
    when {
        // A null progress selects the spinning form; any other value is passed through as the
        // fraction to display.
        progress == null -> CircularProgressIndicator(
            customModifier,
            strokeWidth = thickness
        )
        else -> CircularProgressIndicator(
            progress,
            customModifier,
            strokeWidth = thickness
        )
    }
}
