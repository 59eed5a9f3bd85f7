/*
 * Acts as a selection callback that stores each chosen item into the given state.
 */
package compose.views

import androidx.compose.runtime.MutableState

class RadioSelectionHandler(
    private val radioButtonGroupState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(item: String) {
        radioButtonGroupState.value = item
    }
}
