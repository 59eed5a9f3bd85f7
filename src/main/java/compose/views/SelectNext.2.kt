package compose.views

import androidx.compose.runtime.MutableState

import kotlin.math.min

@Suppress("unused")
private class SelectNext(private val count: Int, private val selectedIndexState: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        selectedIndexState.value = min(count - 1, selectedIndexState.value + 1)
    }
}
