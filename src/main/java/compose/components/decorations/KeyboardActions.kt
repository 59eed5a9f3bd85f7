/*
 * Makes a component take keyboard focus when it first composes and turns Enter and Escape presses
 * into callbacks. One remembered FocusRequester grabs focus once and is released before either
 * callback runs. Key events are checked in the preview phase, before children see them.
 */
package compose.components.decorations

import androidx.compose.foundation.focusable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.onPreviewKeyEvent
import java.awt.event.KeyEvent

/*
    Compose adaptation for keyboard gestures
    Lets the current component request and clear focus and handle presses of Enter and Escape
 */
fun Modifier.keyboardActions(
    onEnter: (() -> Unit)? = null,
    onEscape: (() -> Unit)? = null,
    enabled: Boolean = true,
): Modifier = composed {
    val focusRequester = remember {
        FocusRequester()
    }
    // Keyed on Unit, so focus is requested once when the modifier enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
    this
        .focusRequester(focusRequester)
        .focusable(enabled)
        .onPreviewKeyEvent {
            // Only key-pressed events count. Releases, typed events and events with no AWT origin
            // fall through to false and pass on, as does Enter or Escape when its callback is
            // null.
            if (it.awtEventOrNull?.id == KeyEvent.KEY_PRESSED) {
                if (it.awtEventOrNull?.extendedKeyCode == Key.Enter.nativeKeyCode
                    && onEnter != null
                ) {
                    // Focus is freed before the callback runs, so the callback can move focus
                    // elsewhere. Returning true consumes the key.
                    focusRequester.freeFocus()
                    onEnter()
                    return@onPreviewKeyEvent true
                } else if (it.awtEventOrNull?.extendedKeyCode == Key.Escape.nativeKeyCode
                    && onEscape != null
                ) {
                    focusRequester.freeFocus()
                    onEscape()
                    return@onPreviewKeyEvent true
                }
            }
            return@onPreviewKeyEvent false
        }
}
