package views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class ToolFilterClear constructor(
    private val toolFilterDelegate: MutableState<TextFieldValue>
) : Function0<Unit> {
    override fun invoke() {
        if (toolFilterDelegate.value.text.isNotEmpty())
          toolFilterDelegate.value = TextFieldValue("")
    }
}
