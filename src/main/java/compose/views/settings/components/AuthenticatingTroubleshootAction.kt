/*
 * Click callback that records a mouse-driven troubleshoot statistics event and then calls
 * onTroubleshootRequest, synchronously and in that order.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

class AuthenticatingTroubleshootAction(private val statisticsManager: StatisticsManager,
                                       private val onTroubleshootRequest: () -> Unit) : () -> Unit {
    override fun invoke() {
        statisticsManager.event(Counters.UI.JetBrainsAccount, EventAction.troubleshoot + EventGenerator.mouse)
        onTroubleshootRequest()
    }
}
