package compose.components

import androidx.compose.runtime.Composable

/**
 * Indicator content, subcomposed with the tab positions computed during placement.
 */
internal class TabSwitchScrollableTabRowIndicatorContent(
    private val indicator: @Composable (tabPositions: List<TabSwitchTabPosition>) -> Unit,
    private val tabPositions: List<TabSwitchTabPosition>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        indicator(tabPositions)
    }
}
