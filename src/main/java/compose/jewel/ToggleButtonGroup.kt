/*
 * Renders one button per item in a joined row: the item whose value equals selected is drawn as
 * primary, and clicking any button passes its value to onChange. Only the first and last buttons
 * keep the theme's small rounded corners on their outer side.
 */
package compose.jewel

import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.ZeroCornerSize
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.unit.dp
import jewel.Button

@Composable
fun <T> ToggleButtonGroup(
    selected: T,
    values: List<ToggleButtonItem<T>>,
    onChange: (value: T) -> Unit
) {
    values.forEachIndexed { i, item ->
        val shape = when (i) {
            // With a single item, index 0 is also lastIndex, but this branch is checked first, so
            // that button's end corners are squared too.
            0 -> MaterialTheme.shapes.small.copy(topEnd = ZeroCornerSize, bottomEnd = ZeroCornerSize)
            values.lastIndex -> MaterialTheme.shapes.small.copy(topStart = ZeroCornerSize, bottomStart = ZeroCornerSize)
            else -> RoundedCornerShape(0.dp)
        }
        // Uses equals, so items sharing one value all show as selected.
        val isSelected = selected == item.value
        val text = item.text
        // Buttons overlap by one border width so adjacent borders merge; the selected one is drawn on top
        Button(
            text,
            onClick = { onChange.invoke(item.value) },
            modifier = Modifier.offset(x = -ButtonDefaults.OutlinedBorderSize * i).zIndex(if (isSelected) 1f else 0f),
            shape = shape,
            primary = isSelected
        )
    }
}
