/*
 * Wraps ProjectMenu for one project entry as a zero-argument composable lambda, passing the entry
 * straight through.
 */
package compose.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

class ProjectMenuContent(
    private val entry: ApplicationManagerModelProjectEntry
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ProjectMenu(
            entry
        )
    }
}
