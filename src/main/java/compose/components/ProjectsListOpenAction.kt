/*
 * Click handler for a project list entry. It marks the entry as opening, then passes the project,
 * both callbacks, the statistics and application managers and a mouse event source to openProject.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.manager.StatisticsManager

internal class ProjectsListOpenAction(
    private val project: ApplicationManagerModelProjectEntry,
    private val openingState: MutableState<Boolean>,
    private val onProjectLaunching: () -> Unit,
    private val statisticsManager: StatisticsManager,
    private val applicationManager: ApplicationManager,
    private val onProjectLaunched: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // The opening flag is set before openProject is called, so it is already true while the
        // launch call runs.
        openingState.value = true
        openProject(onProjectLaunching, statisticsManager, applicationManager, onProjectLaunched, project, EventGenerator.mouse)
    }
}
