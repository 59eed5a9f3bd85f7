/*
 * Handles a launcher choice for one service instance: for the browser launcher, a coroutine in the
 * given scope records a launch event merged with the supplied generator, then opens the instance
 * URL; any other launcher is ignored.
 */
package compose.components

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.Launcher
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OpenServiceLauncher(
  private val localScope: CoroutineScope,
  private val statisticsManager: StatisticsManager,
  private val osIntegrationManager: OSIntegrationManager,
  private val instance: ServiceInstance
) : (Launcher, EventGenerator) -> Unit {
  override fun invoke(launcher: Launcher, generator: EventGenerator) {

    when (launcher) {
      // launch returns immediately, so invoke finishes before the event or URL step runs.
      Launcher.Browser -> localScope.launch {
        statisticsManager.event(
          Counters.UI.Services,
          EventAction.launch + generator
        )
        // Reached only after the event call returns, so an exception there skips opening the URL.
        osIntegrationManager.openUrl(instance.instanceUrl)
      }

      else -> {
        // Only the browser launcher opens the service
      }
    }
  }
}
