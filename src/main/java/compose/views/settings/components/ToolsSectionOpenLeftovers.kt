/*
 * Acts as a click handler: each call first records an open-by-mouse statistics event for the
 * leftover IDE directories counter, then navigates to the leftover IDE directories screen.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.navigation.Navigator

import navigation.Screen

class ToolsSectionOpenLeftovers(
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator
) : () -> Unit {

    override fun invoke() {
        statisticsManager.event(Counters.UI.LeftoverIDEDirectories, EventAction.open + EventGenerator.mouse)
        navigator.navigate(Screen.LeftoverIDEDirectories())
    }

}
