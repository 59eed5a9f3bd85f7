/*
 * Click handler for updating every tool. It records an update-all mouse event on the Tools UI
 * counter, then runs the supplied update callback.
 */
package compose.components

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

 class UpdateAllAction(private val statisticsManager: StatisticsManager, private
  val updateAllApplications: () -> Unit) : () -> Unit {
    override
     fun invoke() {
      this.statisticsManager.event(Counters.UI.Tools,
          EventAction.updateAll + EventGenerator.mouse)
      this.updateAllApplications()
    }
  }
