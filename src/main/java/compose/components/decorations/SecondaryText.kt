/*
 * Shows one string in the secondary text color, read from the `SECONDARY_TEXT_COLOR` composition
 * local, and passes style, alignment, line height, overflow and line limit to Material `Text`.
 */
package compose.components.decorations

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import unnamed.SECONDARY_TEXT_COLOR

@Composable
public fun SecondaryText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.body2,
    align: TextAlign? = null,
    lineHeight: TextUnit = style.lineHeight,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE
) {

    // `softWrap` is fixed to false, so text never wraps at the available width. Lines break only
    // at explicit newlines, and `maxLines` and `overflow` decide what gets cut off.
    Text(
        text = text,
        modifier = modifier,
        color = SECONDARY_TEXT_COLOR.current,
        textAlign = align,
        lineHeight = lineHeight,
        overflow = overflow,
        softWrap = false,
        maxLines = maxLines,
        style = style
    )

}
