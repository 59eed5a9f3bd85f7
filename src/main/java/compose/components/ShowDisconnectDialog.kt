/*
 * Callback that writes its bound service instance into shared nullable state each time it runs,
 * replacing any previous value.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.ServiceInstance

internal class ShowDisconnectDialog(
  private val instance: ServiceInstance,
  private val disconnectServiceDialogState: MutableState<ServiceInstance?>
) : () -> Unit {
  override fun invoke() {
    disconnectServiceDialogState.value = instance
  }
}
