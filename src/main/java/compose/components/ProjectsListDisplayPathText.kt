/*
 * Shows a project's display path as text, reading it from observable state so that changes
 * recompose it.
 */
package compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ProjectsListDisplayPathText(
    private val displayPath: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        Text(displayPath.value)
    }
}
