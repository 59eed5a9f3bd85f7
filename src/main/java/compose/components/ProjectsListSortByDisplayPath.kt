/*
 * Sort key selector that orders project entries by their project's display path.
 */
package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

internal object ProjectsListSortByDisplayPath : (ApplicationManagerModelProjectEntry) -> Comparable<*>? {
    override fun invoke(entry: ApplicationManagerModelProjectEntry): Comparable<*>? = entry.project.displayPath
}
