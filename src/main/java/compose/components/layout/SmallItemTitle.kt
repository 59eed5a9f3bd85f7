package compose.components.layout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Title content of a SmallItem, rendering [title] inside the row scope.
 * @param title composable containing the item title
 */
internal class SmallItemTitle(
	private val title: @Composable RowScope.() -> Unit,
	private val thisRow: RowScope
) : @Composable () -> Unit {

    @Composable override operator fun invoke() {
		title(thisRow)
	}
}
