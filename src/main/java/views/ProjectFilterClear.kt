package views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class ProjectFilterClear constructor(
    private val projectFilterDelegate: MutableState<TextFieldValue>
) : Function0<Unit> {
    override fun invoke() {
        if (projectFilterDelegate.value.text.isNotEmpty())
          projectFilterDelegate.value = TextFieldValue("")
    }
}
