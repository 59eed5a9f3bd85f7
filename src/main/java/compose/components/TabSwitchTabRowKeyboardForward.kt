/*
 * Handles the forward keyboard shortcut by asking getNextIndex for an index from the current
 * selection with a true flag. It reports that index to onSwitch as a keyboard event.
 */
package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator

internal class TabSwitchTabRowKeyboardForward(
    private val onSwitch: (Int, EventGenerator) -> Unit,
    private val items: List<TabSwitchItem>,
    private val selectedTabIndex: Int
): () -> Unit {
    override fun invoke() = onSwitch(getNextIndex(items, selectedTabIndex, true), EventGenerator.keyboard)
}
