/*
 * A click handler that records a mouse-driven account switch event and then asks the account
 * provider to switch to a given other account inside a session.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

@Suppress("FunctionNaming")
internal class SwitchAccountClick(
  private val statisticsManager: StatisticsManager,
  private val jba: JetBrainsAccountProvider,
  private val otherAccount: JetBrainsAccount
) : () -> Unit {
  override fun invoke() {
    // The event is recorded synchronously, before the session work that performs the switch is
    // started.
    statisticsManager.event(Counters.UI.JetBrainsAccount, EventAction.switch.plus(EventGenerator.mouse))
    jba.launchWithSession { jba.switchAccount(otherAccount.id) }
  }
}
