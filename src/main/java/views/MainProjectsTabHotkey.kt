/*
 * Logs a tab switch made by hotkey and then selects the Projects tab. Main registers it for the
 * ChangeTabToProjects hotkey, and the event is always sent before the tab changes.
 */
package views

import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Navigator

internal class MainProjectsTabHotkey constructor(
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator
) : Function0<Unit> {
    override fun invoke() {
        statisticsManager.event(Counters.UI.SelfTabs, EventAction.switch + EventGenerator.hotkey)
        navigator.changeTab(Tab.Projects)
    }
}
