/*
 * A text-change callback that writes each new input into the given Compose state, so that state's
 * readers recompose.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class KitchenSinkTextChange(
    val textState: MutableState<String>
) : (String) -> Unit {

    override fun invoke(input: String) {
        textState.value = input
    }
}
