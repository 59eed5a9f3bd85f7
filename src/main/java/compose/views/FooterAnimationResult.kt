/*
 * Copies each Boolean result it receives into the shared state, replacing the previous value.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class FooterAnimationResult(private val footerAnimationResultState: MutableState<Boolean>) :
  (Boolean) -> Unit {
  override fun invoke(result: Boolean) {
    footerAnimationResultState.value = result
  }
}
