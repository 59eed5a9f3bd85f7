/*
 * Steps the shared selected index forward by one, capped at the last index, count - 1.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class SelectNext(
    private val count: Int,
    private val selectedIndexState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        selectedIndexState.value = (count - 1).coerceAtMost(selectedIndexState.value + 1)
    }
}
