/*
 * Callback that, when invoked, reports the stored UI counter to the statistics manager together
 * with the given event data extended by the open action.
 */
package compose.components

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.manager.StatisticsManager

internal class ManuallyInstalledToolOpenAction(private val statisticsManager: StatisticsManager, private val event: Counters.UI, private val eventData: EventData) : () -> Unit {
    override fun invoke() {
        statisticsManager.event(event, eventData.plus(EventAction.open))
    }
}
