/*
 * Renders the what's-new pages the update status knows about, the running version's item first and
 * then the update's HTML, inside one view. The status is collected as state, so the pages appear
 * or change as the update manager publishes a new status.
 */
package compose.views.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.jetbrains.toolbox.demo.LocalUpdateManager
import components.layout.View
import compose.components.WhatsNew
import compose.jewel.SimpleHtmlView

/**
 * Shows the what's-new pages the app knows of (its running version's, then the available update's),
 * so that their rendering can be checked from the internal settings.
 */
@Composable
fun TestWhatsNew() {
    val updates by LocalUpdateManager.current.status.collectAsState()

    View {
        // Renders nothing for the running version when there is no current feed item or it has no
        // what's-new data.
        updates.currentFeedItem?.whatsNew?.let { whatsNew ->
            WhatsNew(whatsNew)
        }
        // The update's notes are rendered only when present.
        updates.whats_new?.let { html ->
            SimpleHtmlView(html)
        }
    }
}
