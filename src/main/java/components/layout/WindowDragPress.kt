package components.layout

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Waits for the first press,
 * then registers the [DragHandler].
 * */
internal suspend fun AwaitPointerEventScope.awaitPressAndRegister(handler: DragHandler) {
  awaitFirstDown()
  handler.register()
}
