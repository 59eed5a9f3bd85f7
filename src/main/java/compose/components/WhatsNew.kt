/*
 * Renders the what's-new content as simple HTML, treating missing HTML as an empty string, and,
 * only when a link is present, shows it below in a start-aligned row with one unit of vertical
 * padding.
 */
package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.WhatsNew
import compose.jewel.SimpleHtmlView
import jewel.unit

@Composable
fun WhatsNew(whatsNew: WhatsNew) {
    val fullHtml = whatsNew.fullHtml ?: ""
    SimpleHtmlView(fullHtml)

    val link = whatsNew.link
    if (link != null) {
        Row(
            modifier = Modifier.padding(vertical = 1.unit),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            Link(link.text, url = link.url)
        }
    }
}
