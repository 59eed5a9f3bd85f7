/*
 * Steps the shared selected index back by one, never going below zero.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class SelectPrevious(private val selectedIndexState: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        selectedIndexState.value = 0.coerceAtLeast(selectedIndexState.value - 1)
    }
}
