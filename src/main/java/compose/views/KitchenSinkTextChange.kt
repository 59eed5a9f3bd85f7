package compose.views

import androidx.compose.runtime.MutableState

internal class KitchenSinkTextChange(
    val textStateDelegate: MutableState<String>
) : (String) -> Unit {

    override fun invoke(input: String) {
        textStateDelegate.value = input
    }
}
