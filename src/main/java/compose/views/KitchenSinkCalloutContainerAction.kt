/*
 * Wraps a shared Boolean state in a no-argument function that sets it false.
 */
package compose.views

import androidx.compose.runtime.MutableState

// Hides the callout when invoked.
internal class KitchenSinkCalloutContainerAction(
  private val calloutState: MutableState<Boolean>
) : () -> Unit {

  override fun invoke() {
    // Compose recomposes whatever reads this state after this write.
    calloutState.value = false
  }
}
