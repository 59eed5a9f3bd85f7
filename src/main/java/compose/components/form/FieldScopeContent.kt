package compose.components.form

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Label

/**
 * The scope of content in the field with a label
 *
 * @property label Prepare the [String] to be used in [Label]
 * @constructor Create a new [FieldScopeContent] with the given [label]
 */
internal class FieldScopeContent(
    private val label: String,
) {
    /**
     * Invokes the field content in the specified row scope.
     * Displays a label using the provided [label].
     */
    @Composable operator fun invoke(scope: RowScope) {
        Label(label)
    }
}
