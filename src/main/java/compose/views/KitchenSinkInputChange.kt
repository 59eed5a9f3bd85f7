/*
 * A function object that stores each new text value it is called with in the wrapped MutableState.
 */
package compose.views

import androidx.compose.runtime.MutableState

private class KitchenSinkInputChange(private val inputState: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(value: String) {
        inputState.value = value
    }
}
