/*
 * Callback that sets the shared boolean dialog state to true; it never clears it.
 */
package compose.components

import androidx.compose.runtime.MutableState

class ShowConnectDialog(
  private val connectServiceDialogState: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    connectServiceDialogState.value = true
  }
}
