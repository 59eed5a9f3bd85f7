/*
 * Like Link, but with no url or icon, and with enabled passed through.
 */
package compose.components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import unnamed.LINK_HOVER_COLOR

/** A button that looks like a link: it calls [onClick] and opens nothing by itself. */
@Composable
fun LinkButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    style: TextStyle = MaterialTheme.typography.body1,
) {
    // The hover colour is read from the composition local during composition, so a change of that
    // local recomposes the link.
    jewel.Link(
        text = text,
        modifier = modifier,
        onClick = onClick,
        enabled = enabled,
        style = style,
        hoverColor = LINK_HOVER_COLOR.current,
    )
}
