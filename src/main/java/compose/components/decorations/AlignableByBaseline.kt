/*
 * Gives a text-free child a first baseline, so the row can align it with its text.
 */
package compose.components.decorations

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.isSpecified
import kotlin.math.roundToInt

/**
 * Gives [content] (a control without text, e.g. a toggle) a first baseline, so that it lines up
 * with the text beside it in the row: the baseline lies where a line of the current text style
 * centred on the content would have it.
 */
@Composable
fun RowScope.AlignableByBaseline(content: @Composable () -> Unit) {
    val fontSize = LocalTextStyle.current.fontSize
    Layout(content = content, modifier = Modifier.alignByBaseline()) { measurables, constraints ->
        val placeable = measurables.first().measure(constraints)
        // The shift is 0.35 of the font size in pixels, rounded. At 14px text, 4.9 rounds to 5, so
        // a 24px-high child gets a baseline of 12 + 5 = 17. If no font size is set, the baseline
        // falls at the centre.
        val textShift = if (fontSize.isSpecified) (fontSize.toPx() * 0.35f).roundToInt() else 0
        val baseline = placeable.height / 2 + textShift
        // The layout takes the child's own size, and only the first child is measured and placed.
        layout(placeable.width, placeable.height, mapOf(FirstBaseline to baseline)) {
            placeable.place(0, 0)
        }
    }
}
