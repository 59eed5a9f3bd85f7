/*
 * Shows the tool's display path as plain text, with its height never below COPY_BUTTON_SIZE.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import components.COPY_BUTTON_SIZE

@Composable
internal fun ToolPathText(tool: ApplicationManagerModelLocalEntryModel) {
    Text(
            tool.displayPath,
            modifier = Modifier.heightIn(
                    min = COPY_BUTTON_SIZE
            )
    )
}
