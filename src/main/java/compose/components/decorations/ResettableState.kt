package compose.components.decorations

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A mutable state that resets to its initial value after a given timeout.
 *
 * The reset coroutine runs in the given [scope]; setting a new value
 * cancels the pending reset and starts a new one.
 */
internal class ResettableState<T>(
    private val initialValue: T,
    private val scope: CoroutineScope,
    private val timeout: Long,
    private val onReset: (() -> Unit)? = null
) : MutableState<T> {
    private val _state = mutableStateOf(initialValue)
    private var _job: Job? = null

    override var value: T
        get() = _state.value
        set(newValue) {
            _job?.cancel()   // Cancel previous job when value is set again
            _state.value = newValue
            _job = scope.launch {
                delay(timeout)
                _state.value = initialValue
                onReset?.invoke()
            }
        }

    override fun component1(): T = value
    override fun component2(): (T) -> Unit = { value = it }
}
