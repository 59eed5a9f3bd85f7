/*
 * Collects authentication events and navigates back only after a login that is not manual and was
 * not cancelled through the shared cancellation flag.
 */
package compose.views.settings

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.accounts.AuthEvent
import compose.navigation.Navigator
import kotlinx.coroutines.flow.FlowCollector

internal class LoginCompletionCollector(
  private val navigator: Navigator,
  private val loginCanceledState: MutableState<Boolean>
) : FlowCollector<AuthEvent> {

  override suspend fun emit(value: AuthEvent) {
    if (value is AuthEvent.LoggedIn && !value.config.manual && !loginCanceledState.value) {
      navigator.back()
    }
  }
}
