/*
 * Lays out short strings as rounded, shaded chips that wrap onto new lines. The small flag picks
 * both the text style and one padding unit. The gaps between chips and each chip's horizontal
 * padding are twice that unit, and its vertical padding equals it. For example, small gives
 * 0.25-unit vertical padding, 0.5-unit horizontal padding and 0.5-unit gaps.
 */
package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jewel.unit
import unnamed.HOVER_BACKGROUND

/** The [items] as a flow of tags; [small] ones take less room. */
@Composable
fun TagList(items: List<String>, modifier: Modifier = Modifier, small: Boolean = false) {
    val style = if (small) MaterialTheme.typography.caption else MaterialTheme.typography.body2
    val padding = if (small) 0.25.unit else 0.5.unit
    FlowRow(
        modifier,
        horizontalArrangement = Arrangement.spacedBy(padding * 2),
        verticalArrangement = Arrangement.spacedBy(padding * 2),
    ) {
        // Items aren't keyed, so an item listed twice shows as two chips.
        for (item in items) {
            Text(
                item,
                Modifier.background(HOVER_BACKGROUND.current, RoundedCornerShape(0.5.unit)).padding(horizontal = padding * 2, vertical = padding),
                style = style,
            )
        }
    }
}
