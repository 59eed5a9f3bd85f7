/*
 * Click callback that launches a coroutine on the account provider, records a mouse-driven login
 * statistics event, then starts the account login.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.launch

class AccountCardLoginAction(private val jba: JetBrainsAccountProvider, 
                             private val statisticsManager: StatisticsManager) : () -> Unit {
    override fun invoke() {
        jba.launch {
            // The event is sent before initializeAndLogin, so it is counted whatever the login
            // outcome.
            statisticsManager.event(Counters.UI.JetBrainsAccount, EventAction.login + EventGenerator.mouse)
            jba.initializeAndLogin()
        }
    }
}
