/*
 * Wraps a Compose mutable Int state as a callback that stores each index passed in.
 */
package compose.views

import androidx.compose.runtime.MutableState

@Suppress("unused")
private class SelectIndex(private val selectedIndexState: MutableState<Int>) : (Int) -> Unit {
    override fun invoke(i: Int) {
        selectedIndexState.value = i
    }
}
