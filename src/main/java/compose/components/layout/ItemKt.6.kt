package compose.components.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import jewel.unit

private val DefaultItemContentPadding = PaddingValues(
    start = 12.unit,
    top = 8.unit,
    end = 8.unit,
    bottom = 10.unit
)

@Composable
public fun MiddleItem(
    title: @Composable RowScope.() -> Unit,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    selected: Boolean = false,
    hoveredState: MutableState<Boolean> = remember { mutableStateOf(false) },
    icon: @Composable ((Dp) -> Unit)? = null,
    preAction: @Composable (BoxScope.(Dp) -> Unit)? = null,
    action: @Composable (RowScope.() -> Unit)? = null,
    description: @Composable (ColumnScope.() -> Unit)? = null
) {
    val layoutDirection = LocalLayoutDirection.current
    // Same padding as the default item, but with a smaller bottom inset
    val contentPadding = PaddingValues(
        start = DefaultItemContentPadding.calculateStartPadding(layoutDirection),
        top = DefaultItemContentPadding.calculateTopPadding(),
        end = DefaultItemContentPadding.calculateEndPadding(layoutDirection),
        bottom = 1.25.unit
    )
    ClickableItem(
        size = ItemSize.M,
        content = {
            Row(
                modifier = Modifier.padding(vertical = 0.5.unit),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                CompositionLocalProvider(
                    LocalTextStyle provides MaterialTheme.typography.subtitle2.copy(fontWeight = FontWeight.SemiBold)
                ) {
                    title()
                }
            }
        },
        modifier = modifier,
        onClick = onClick,
        contentPadding = contentPadding,
        selected = selected,
        hoveredState = hoveredState,
        icon = icon?.let {
            @Composable { size: Dp ->
                Box(modifier = Modifier.padding(top = 0.5.unit), contentAlignment = Alignment.TopStart) {
                    icon(size)
                }
            }
        },
        preAction = preAction,
        action = action,
        description = description
    )
}
