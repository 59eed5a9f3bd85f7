/*
 * Handles a click on the third-party software entry by recording a mouse-driven open event under
 * the third-party counter and then showing the third-party screen.
 */
package compose.views.settings

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Navigator
import navigation.Screen

internal class ThirdPartyClickAction(
  private val statisticsManager: StatisticsManager,
  private val navigator: Navigator
) : () -> Unit {

  override fun invoke() {
    statisticsManager.event(Counters.UI.ThirdPartySoftware, EventAction.open + EventGenerator.mouse)
    navigator.navigate(Screen.ThirdParty)
  }
}
