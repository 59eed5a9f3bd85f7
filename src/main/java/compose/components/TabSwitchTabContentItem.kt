/*
 * Wraps a tab item as a composable that renders that item's content.
 */
package compose.components

import androidx.compose.runtime.Composable

internal class TabSwitchTabContentItem(val selectedItem: TabSwitchItem) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        selectedItem.content.invoke()
    }
}
