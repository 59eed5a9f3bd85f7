package compose.components.layout

import androidx.compose.runtime.Composable

/**
 * Title icon content, rendering [icon] with its [iconDescription].
 * @param icon composable containing the item icon/image
 */
internal class TitleIconContent(private val icon: @Composable (String) -> Unit, private val iconDescription: String) : @Composable () -> Unit {

	@Composable override operator fun invoke() {
		icon(iconDescription)
	}
}
