package compose.components

import com.intellij.psi.codeStyle.NameUtil
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.max

/**
 * Filter the receiver list by [filter] and sort the matches by how well they match, best first.
 */
private fun List<ApplicationManagerModelProjectEntry>.filterAndSortByPriority(
    filter: String
): List<ApplicationManagerModelProjectEntry> {
    return if (filter.isEmpty()) {
        this
    } else {
        val matcher = NameUtil.buildMatcher("$filter", NameUtil.MatchingCaseSensitivity.NONE)
        this.filter { project ->
            listOf(project.project.name, project.project.displayPath).any { matcher.matches(it) }
        }.sortedWith(Comparator { o1, o2 ->
            // A match on the display path weighs less than a match on the name.
            val degree1 =
                max(
                    matcher.matchingDegree(o2.project.name),
                    (matcher.matchingDegree(o2.project.displayPath) * .75).toInt()
                )
            val degree2 = max(
                matcher.matchingDegree(o1.project.name),
                (matcher.matchingDegree(o1.project.displayPath) * .75).toInt()
            )
            degree1.compareTo(degree2)
        })
    }
}

/**
 * Opens the project of [entry] with its default open item and calls [onProjectLaunched]
 * three seconds later.
 */
private fun openProject(
    body: () -> Unit,
    statisticsManager: StatisticsManager,
    applicationManager: ApplicationManager,
    onProjectLaunched: () -> Unit,
    entry: ApplicationManagerModelProjectEntry,
    eventGenerator: EventGenerator
) {
    body()
    statisticsManager.event(Counters.UI.Projects, EventAction.launch + eventGenerator)
    applicationManager.launch {
        applicationManager.openProject(
            entry.project.fullPath,
            entry.openItems.first { it.key == entry.defaultOpenItemKey },
            entry.openItems
        )
    }
    GlobalScope.launch {
        delay(3000)
        onProjectLaunched()
    }
}
