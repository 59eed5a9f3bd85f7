/*
 * Adds a hover pointer icon to the modifier only when enabled; otherwise returns it unchanged.
 */
package compose.jewel

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon

fun Modifier.cursor(
    icon: PointerIcon,
    enabled: Boolean = true
): Modifier {
    return if (enabled) this.pointerHoverIcon(icon) else this
}
