/*
 * Renders a list item's content in a lazy list, always passing false so the item is never drawn as
 * selected.
 */
package compose.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class KeyboardNavigationItemContent(
    private val item: ListItem,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        item.content(false)
    }
}
