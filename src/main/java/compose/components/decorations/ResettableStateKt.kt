@file:JvmName("ResettableStateKt")

package compose.components.decorations

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.CoroutineScope

/** Default time in milliseconds before a resettable state returns to its initial value. */
const val RESETTABLE_STATE_TIMEOUT = 3000L

/**
 * Remember a resettable state with an optional timeout.
 *
 * After each change the state will reset to its initial value once the given timeout
 * has passed and will call [onReset] callback if given.
 */
@Composable
fun <T> rememberResettableState(
    initialValue: T,
    timeout: Long = RESETTABLE_STATE_TIMEOUT,
    onReset: (() -> Unit)? = null
): MutableState<T> {
    val scope = rememberCoroutineScope()
    return remember {
        ResettableState(initialValue, scope, timeout, onReset)
    }
}

/**
 * Remember a resettable state with an optional timeout, keyed by [key].
 * The state is recreated when [key] changes; its reset coroutine runs in [scope].
 */
@Composable
fun <T> rememberResettableState(
    key: Any?,
    initialValue: T,
    timeout: Long = RESETTABLE_STATE_TIMEOUT,
    scope: CoroutineScope = rememberCoroutineScope(),
    onReset: (() -> Unit)? = null,
): MutableState<T> {
    return remember(key) {
        ResettableState(initialValue, scope, timeout, onReset)
    }
}
