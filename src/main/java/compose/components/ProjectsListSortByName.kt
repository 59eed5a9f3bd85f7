/*
 * Sort key selector that orders project entries by their project's name.
 */
package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

internal object ProjectsListSortByName : (ApplicationManagerModelProjectEntry) -> Comparable<*>? {
    override fun invoke(entry: ApplicationManagerModelProjectEntry): Comparable<*>? = entry.project.name
}
