/*
 * Shows a tooltip for an installed tool: a selected tool gets a hotkey tooltip tied to
 * UpdateSelectedTool, and any other tool a plain text tooltip.
 */
package compose.components

import androidx.compose.runtime.Composable
import compose.jewel.HotkeyTooltip
import compose.jewel.TextTooltip
import compose.navigation.UpdateSelectedTool

class InstalledToolTooltip(
    val selected: Boolean,
    val tooltip: String,
) {
    @Composable
    operator fun invoke() {
        if (selected) {
            HotkeyTooltip(tooltip, UpdateSelectedTool)
        } else {
            TextTooltip(tooltip)
        }
    }
}
