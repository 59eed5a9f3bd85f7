/*
 * Click callback that sets the shared expanded flag to true, opening the enterprise warning.
 */
package views

import androidx.compose.runtime.MutableState

internal class EnterpriseAuthenticationWarningExpandAction(
    private val expandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        expandedState.value = true
    }
}
