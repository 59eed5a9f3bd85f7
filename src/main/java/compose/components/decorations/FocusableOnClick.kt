/*
 * Tap-to-focus for any element, built from a remembered focus requester, a focus target and a tap
 * detector.
 */
package compose.components.decorations

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.input.pointer.pointerInput

// Makes the element focusable and requests focus for it whenever it is tapped.
public fun Modifier.focusableOnClick(): Modifier {
    // composed lets remember run once per modified element, so each element keeps its own
    // requester across recompositions.
    return composed {
        val focusRequester = remember { FocusRequester() }
        // The requester sits ahead of focusTarget so its requests reach that target; the constant
        // Unit key keeps the tap detector from restarting on recomposition.
        focusRequester(focusRequester).focusTarget().pointerInput(Unit) {
            detectTapGestures(onTap = { focusRequester.requestFocus() })
        }
    }
}
