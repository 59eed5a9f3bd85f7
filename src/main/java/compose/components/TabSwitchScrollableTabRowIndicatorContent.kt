package compose.components

import androidx.compose.runtime.Composable

/**
 * Indicator content, subcomposed with the tab positions computed during placement.
 */
internal fun TabSwitchScrollableTabRowIndicatorContent(
    indicator: @Composable (tabPositions: List<TabSwitchTabPosition>) -> Unit,
    tabPositions: List<TabSwitchTabPosition>
): @Composable () -> Unit = {
    indicator(tabPositions)
}
