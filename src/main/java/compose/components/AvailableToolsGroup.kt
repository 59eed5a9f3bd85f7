/*
 * Renders each remote tool entry as an AvailableTool row inside a collapsible column, as a
 * composable lambda object; every row reads the shared toggling flag through
 * ToolsListBlock.readFlag.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import compose.components.layout.CollapsibleColumnScope

class AvailableToolsGroup(
    private val availableTools: List<ApplicationManagerModelRemoteEntryModel>,
    private val togglingState: MutableState<Boolean>,
) : @Composable (CollapsibleColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: CollapsibleColumnScope) {
        // Only the first row (index 0) gets no separator, so separators appear only between rows.
        for ((index, model) in availableTools.withIndex()) {
            AvailableTool(
                model = model,
                isToggling = ToolsListBlock.readFlag(togglingState),
                shouldShowSeparator = index != 0,
            )
        }
    }
}
