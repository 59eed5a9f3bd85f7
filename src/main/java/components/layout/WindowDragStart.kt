package components.layout

import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Awaits the initial press,
 * then registers the [DragHandler].
 * */
internal suspend fun PointerInputScope.awaitDragStart(handler: DragHandler) =
  awaitPointerEventScope { awaitPressAndRegister(handler) }
