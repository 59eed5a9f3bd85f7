/*
 * Composable tooltip that shows the hint, adding the ProjectAddToFavorites hotkey only when
 * current is true.
 */
package compose.components

import androidx.compose.runtime.Composable
import compose.jewel.HotkeyTooltip
import compose.jewel.TextTooltip
import compose.navigation.ProjectAddToFavorites

internal class ProjectHintTooltip(
    private val current: Boolean,
    private val hint: String,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        if (current) {
            HotkeyTooltip(
                hint,
                ProjectAddToFavorites,
            )
        } else {
            // A non-current project gets the hint as plain text, with no hotkey.
            TextTooltip(hint)
        }
    }
}
