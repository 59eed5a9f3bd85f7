/*
 * A wizard action that hides the window at once, then runs the graceful exit with the statistics
 * manager in a coroutine on the given scope.
 */
package compose.views

import com.jetbrains.toolbox.manager.StatisticsManager

import compose.ApplicationWindow
import compose.components.WizardScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeclineAndQuitAction(private val window: ApplicationWindow, private val coroutineScope: CoroutineScope, private val statisticsManager: StatisticsManager) : (WizardScope) -> Unit {
    override fun invoke(scope: WizardScope) {
        window.window?.isVisible = false
        coroutineScope.launch {
            window.exitGracefully(statisticsManager)
        }
    }
}
