/*
 * Flips a shared Boolean state on each call, so two calls restore it.
 */
package compose.components

import androidx.compose.runtime.MutableState

internal class ServicesListExpandToggle(private val expandedState: MutableState<Boolean>) {
    operator fun invoke() {
        expandedState.value = !expandedState.value
    }
}
