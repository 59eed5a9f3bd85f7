/*
 * Records a mouse-triggered login event and then asks the account provider to start login, in that
 * order. It is a suspend function, so it must be called from a coroutine.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

internal suspend fun anonymousCardLogin(
    statisticsManager: StatisticsManager,
    jba: JetBrainsAccountProvider
) {
    statisticsManager.event(Counters.UI.JetBrainsAccount, EventAction.login + EventGenerator.mouse)
    // Login starts only after the event call returns.
    jba.initiateLogin()
}
