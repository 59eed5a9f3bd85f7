package compose.components.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import compose.jewel.cursor
import jewel.NoIndication
import unnamed.HOVER_BACKGROUND

private val DefaultItemContentPadding = PaddingValues(horizontal = 10.dp, vertical = 3.dp)

/**
 * Wraps an [Item] with hover tracking, a hand cursor while clickable and an optional click handler.
 */
@Composable
public fun ClickableItem(
    size: ItemSize,
    title: @Composable RowScope.() -> Unit,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    contentPadding: PaddingValues = DefaultItemContentPadding,
    selected: Boolean = false,
    hoveredState: MutableState<Boolean> = remember { mutableStateOf(false) },
    icon: (@Composable (Dp) -> Unit)? = null,
    preAction: (@Composable BoxScope.(Dp) -> Unit)? = null,
    action: (@Composable RowScope.() -> Unit)? = null,
    description: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // Remembered so clicks share one source across recompositions. NoIndication means no press
    // effect is drawn.
    val interactionSource = remember { MutableInteractionSource() }

    val backgroundColor = if (selected) HOVER_BACKGROUND.current else Color.Transparent

    // Both callbacks return false, so pointerMoveFilter does not consume the move events and outer
    // handlers still see them. Keying on hoveredState rebinds the handlers when a caller passes a
    // different state.
    val onExit = remember(hoveredState) { { hoveredState.value = false; false } }
    val onEnter = remember(hoveredState) { { hoveredState.value = true; false } }

    // Hover is tracked even without onClick, so non-clickable items still highlight. The hand
    // cursor appears only when onClick is set.
    val cursorActionModifier = modifier
        .cursor(PointerIconDefaults.Hand, onClick != null)
        .pointerMoveFilter(onExit = onExit, onEnter = onEnter)

    // A hovered item takes HOVER_BACKGROUND whatever its selection, and the clickable modifier is
    // attached only when onClick is non-null.
    Item(
        size = size,
        title = title,
        modifier = cursorActionModifier
            .background(if (hoveredState.value) HOVER_BACKGROUND.current else backgroundColor)
            .then(
                if (onClick == null) Modifier
                else Modifier.clickable(
                    interactionSource = interactionSource,
                    indication = NoIndication,
                    onClick = onClick,
                )
            ),
        contentPadding = contentPadding,
        icon = icon,
        preAction = preAction,
        action = action,
        description = description,
    )
}
