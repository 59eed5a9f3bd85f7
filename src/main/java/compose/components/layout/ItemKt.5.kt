package compose.components.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import jewel.unit

/**
 * Represents an L-size item that can be clicked.
 *
 * @param title The composable function for displaying item title.
 * @param modifier Modifiers to apply to the item.
 * @param onClick Callback when the item is clicked.
 * @param selected Whether the item is currently selected.
 * @param hoveredState Mutable state representing whether the item is hovered.
 * @param icon The composable function for displaying an icon.
 * @param preAction The composable function for displaying an action before the title.
 * @param action The composable function for displaying an action after the title.
 * @param description The composable function for displaying a description (optional).
 */
@Composable
fun LargeItem(
    title: @Composable RowScope.() -> Unit,
    modifier: Modifier? = Modifier,
    onClick: (() -> Unit)? = null,
    selected: Boolean = false,
    hoveredState: MutableState<Boolean>? = remember { mutableStateOf(false) },
    icon: (@Composable (Dp) -> Unit)? = null,
    preAction: (@Composable BoxScope.(Dp) -> Unit)? = null,
    action: (@Composable RowScope.() -> Unit)? = null,
    description: (@Composable ColumnScope.() -> Unit)? = null,
) =
ClickableItem(
    size = ItemSize.L,
    title = {
        Row(modifier = Modifier.padding(top = 3.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            title()
        }
    },
    modifier = modifier,
    onClick = onClick,
    selected = selected,
    hoveredState = hoveredState,
    icon = icon,
    preAction = preAction,
    action = action,
    details = description?.let {
        {
            Column(modifier = Modifier.padding(top = 0.5.unit), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                description()
            }
        }
    }
)
