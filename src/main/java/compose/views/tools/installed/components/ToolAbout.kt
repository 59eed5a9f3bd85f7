/*
 * Shows a tool's about view: its card, a delimiter, and then its feed item's links, with an added
 * link to the tool's other versions.
 */
package compose.views.tools.installed.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import compose.components.OtherVersionsLink
import compose.components.ToolLinks
import components.layout.ViewDelimiter

@Composable
fun ToolAbout(
    tool: ApplicationManagerModelLocalEntryModel
) {
    ToolCard(tool)
    ViewDelimiter()
    ToolLinks(tool.feedItem) {
        OtherVersionsLink(tool.feedItem.applicationType, tool.feedItem.name)
    }
}
