/*
 * A reusable callback that turns troubleshooting mode off by writing false into the shared state.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

internal class SetTroubleshootingFalse(private val troubleshootingState: MutableState<Boolean>) : () -> Unit {
  override fun invoke() {
    troubleshootingState.value = false
  }
}
