/*
 * Shows an available tool's overview in one column: its description (rendered HTML when available,
 * otherwise plain text), a delimiter, then the tool's links, with a what's-new link only when the
 * feed item has what's-new data.
 */
package compose.views.tools.available.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import components.layout.ViewDelimiter
import compose.components.ToolLinks
import compose.components.WhatsNewInAvailableToolLink
import compose.jewel.SimpleHtmlView

@Composable
fun ToolOverview(
    model: ApplicationManagerModelRemoteEntryModel,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier gets fillMaxSize added, so the column fills what its parent allows and
    // stacks children from the top-left.
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val productOverview = model.feedItem.productOverview
        // Fall back to the plain description when there is no HTML overview
        if (productOverview == null || productOverview.htmlDescription.isEmpty()) {
            Text(model.feedItem.description)
        } else {
            SimpleHtmlView(productOverview.htmlDescription)
        }

        ViewDelimiter()

        // The lambda passed to ToolLinks emits the what's-new link only when whatsNew is non-null;
        // otherwise it emits nothing.
        ToolLinks(model.feedItem) {
            if (model.feedItem.whatsNew != null) WhatsNewInAvailableToolLink(model.feedItem, model.feedItem.applicationType)
        }
    }
}
