/*
 * Gives a modifier a hover highlight. Pointer enter and exit events write true or false into a
 * boolean state, and the background color is picked from that state each time the modifier
 * composes. Because the state is a parameter, a caller can share one state between several
 * elements.
 */
package compose.components.decorations

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.ExperimentalComposeUiApi

import unnamed.HOVER_BACKGROUND

// Tracks pointer hover in [state] and paints [color] while hovered (if [rounded] is set), else [background].
@OptIn(ExperimentalComposeUiApi::class)
@Composable
@Deprecated("Unstable, see TBX-7153", replaceWith = ReplaceWith(".pointerMoveFilter().background()"))
public fun Modifier.hoverable(
    state: MutableState<Boolean> = remember { mutableStateOf(false) },
    color: Color = HOVER_BACKGROUND.current,
    background: Color = Color.Transparent,
    rounded: Boolean = true
): Modifier {
    // Both handlers return false, so move events are not consumed and outer handlers still see
    // them. The background reads state.value, so a hover change recomposes with the new color.
    // With rounded set to false, the background color is kept even while hovered.
    return this.pointerMoveFilter(
        onExit = {
            state.value = false
            false
        },
        onEnter = {
            state.value = true
            false
        }
    )
        .background(
            if (state.value && rounded) color else background
        )
}
