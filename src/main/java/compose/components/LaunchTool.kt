/*
 * Handles a click on a tool by setting openingState to true and running the launching callback. It
 * then passes the tool to openTool with the mouse and installed event tags, and calls
 * onToolLaunched from openTool's completion lambda.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager

class LaunchTool(
    private val onToolLaunching: () -> Unit,
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val openingState: MutableState<Boolean>,
    private val onToolLaunched: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // This is set first, so openingState is already true when onToolLaunching runs.
        openingState.value = true
        onToolLaunching()

        openTool(
            applicationManager,
            statisticsManager,
            tool,
            EventGenerator.mouse,
            EventType.installed,
        ) {
            onToolLaunched()
        }
    }
}
