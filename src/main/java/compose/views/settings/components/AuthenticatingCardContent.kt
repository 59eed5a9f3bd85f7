/*
 * Wraps the authenticating card in a callable composable that passes the login-cancel callback
 * through and supplies a handler that turns troubleshooting mode on.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Suppress("FunctionNaming")
internal class AuthenticatingCardContent(
  private val troubleshootingState: MutableState<Boolean>,
  private val onLoginCancel: () -> Unit
) {
  @Composable
  operator fun invoke(scope: AnimatedVisibilityScope) {
    // Keyed on the state object, so the same lambda survives recomposition and is rebuilt only
    // when a different state is passed.
    val onTroubleshooting = remember(troubleshootingState) { { troubleshootingState.value = true } }
    AuthenticatingCard(onTroubleshooting, onLoginCancel)
  }
}
