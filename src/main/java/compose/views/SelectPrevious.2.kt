package compose.views

import androidx.compose.runtime.MutableState

import kotlin.math.max

@Suppress("unused")
private class SelectPrevious(private val selectedIndexState: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        selectedIndexState.value = max(0, selectedIndexState.value - 1)
    }
}
