/*
 * Empties the project filter text kept in shared Compose state, usable as a no-argument callback.
 */
package views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class ProjectFilterClear constructor(
    private val projectFilterState: MutableState<TextFieldValue>
) : Function0<Unit> {
    override fun invoke() {
        // Writes only when text is present, so an already empty value keeps its selection.
        if (projectFilterState.value.text.isNotEmpty())
          projectFilterState.value = TextFieldValue("")
    }
}
