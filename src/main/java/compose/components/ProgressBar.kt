/*
 * Draws a full-width bar, half a unit tall, in the secondary colour.
 */
package compose.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jewel.unit

/** A bar that shows [progress] from 0 to 1; a negative progress shows that the end is not known. */
@Composable
fun ProgressBar(progress: Double = 0.0, modifier: Modifier = Modifier) {
    val barModifier = modifier.fillMaxWidth().height(0.5.unit)
    // Any negative progress shows the indeterminate bar.
    if (progress < 0) {
        LinearProgressIndicator(barModifier, color = MaterialTheme.colors.secondary)
    } else {
        // Values above 1 are clamped, so 1.4 draws as a full bar.
        LinearProgressIndicator(progress.coerceIn(0.0, 1.0).toFloat(), barModifier, color = MaterialTheme.colors.secondary)
    }
}
