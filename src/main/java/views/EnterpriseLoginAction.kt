/*
 * Starts enterprise login with the given machine config in a coroutine launched on the account
 * manager's scope, so invoking the callback returns without waiting for login to finish.
 */
package views

import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import kotlinx.coroutines.launch

internal class EnterpriseLoginAction(
  private val accountManager: AccountManager,
  private val enterpriseAccountProvider: ToolboxEnterpriseAccountProvider,
  private val actualConfig: TbeMachineConfig
) : () -> Unit {
  override fun invoke() {
    accountManager.launch {
      enterpriseAccountProvider.initiateLogin(actualConfig)
    }
  }
}
