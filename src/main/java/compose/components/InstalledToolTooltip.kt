package compose.components

import androidx.compose.runtime.Composable
import compose.jewel.HotkeyTooltip
import compose.jewel.TextTooltip
import compose.navigation.updateSelectedTool

class InstalledToolTooltip(
    val selected: Boolean,
    val tooltip: String,
) {
    @Composable
    operator fun invoke() {
        if (selected) {
            HotkeyTooltip(tooltip, arrayOf(updateSelectedTool))
        } else {
            TextTooltip(tooltip)
        }
    }
}
