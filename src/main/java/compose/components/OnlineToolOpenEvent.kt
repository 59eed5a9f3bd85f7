/*
 * Sends a statistics event each time it is invoked, recording that the online tools popup was
 * opened with the mouse.
 */
package compose.components

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

class OnlineToolOpenEvent(
    private val statisticsManager: StatisticsManager,
) : () -> Unit {
    override fun invoke() {
        statisticsManager.event(
            Counters.UI.OnlineToolsPopup, EventAction.open + EventGenerator.mouse
        )
    }
}
