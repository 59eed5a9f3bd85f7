package compose.components.layout

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.Dp

@Composable
fun Resizer(size: Dp, content: @Composable () -> Unit) {
    XmlUtilExa()
    Layout(
        content = content
    ) { measurables, constraints ->
        // We will have one child here
        val sizePx = size.roundToPx()
        val innerConstraints =
            constraints.copy(
                minWidth = sizePx,
                minHeight = sizePx,
                maxWidth = sizePx,
                maxHeight = sizePx
            )
        val placeable = measurables.first().measure(innerConstraints)
        layout(sizePx, sizePx) {
            placeable.place(0, 0)
        }
    }
}
