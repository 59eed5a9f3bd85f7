/*
 * Records a mouse-triggered login event on the JetBrains Account counter, then asks the account
 * provider to start login, so the event is logged before login begins.
 */
package views

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

suspend fun mainMenuLogin(statisticsManager: StatisticsManager, jba: JetBrainsAccountProvider) {
    statisticsManager.event(Counters.UI.JetBrainsAccount, EventAction.login + EventGenerator.mouse)
    jba.initiateLogin()
}
