/*
 * Resets the shared cursor state to the default pointer and always returns false to its caller.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerIcon

class TroubleshootingCursorReset(private val cursor: MutableState<PointerIcon>) : () -> Boolean {
    override fun invoke(): Boolean {
        cursor.value = PointerIcon.Default
        return false
    }
}
