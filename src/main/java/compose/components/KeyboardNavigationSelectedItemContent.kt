/*
 * Renders a list item's content in a lazy list, passing true only when its index equals the shared
 * current index.
 */
package compose.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class KeyboardNavigationSelectedItemContent(
    private val item: ListItem,
    private val index: Int,
    private val currentIndex: MutableState<Int>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Reading the state value during composition makes this item recompose when the current
        // index moves.
        item.content(index == currentIndex.value)
    }
}
