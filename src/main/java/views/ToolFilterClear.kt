/*
 * Empties the tool filter text kept in shared Compose state, usable as a no-argument callback.
 */
package views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class ToolFilterClear constructor(
    private val toolFilterState: MutableState<TextFieldValue>
) : Function0<Unit> {
    override fun invoke() {
        // Writes only when text is present, so an already empty value is left untouched.
        if (toolFilterState.value.text.isNotEmpty())
          toolFilterState.value = TextFieldValue("")
    }
}
