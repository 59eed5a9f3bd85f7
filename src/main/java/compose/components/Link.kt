/*
 * A thin wrapper over jewel.Link. It renames the icon parameters and fills the hover colour from
 * the LINK_HOVER_COLOR local, so every link in the app shares one hover colour.
 */
package compose.components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import unnamed.LINK_HOVER_COLOR

/**
 * A text link with an optional leading [icon]: a click calls [onClick] and opens [url] when one is given;
 * [openExternally] marks a link that leaves the app with the external-link icon.
 */
@Composable
fun Link(
    text: String,
    modifier: Modifier = Modifier,
    url: String? = null,
    onClick: (() -> Unit)? = null,
    icon: ImageVector? = null,
    iconSize: Dp? = null,
    iconModifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.body1,
    openExternally: Boolean = false,
) {
    // url and onClick are both forwarded as given. How they combine is left to jewel.Link.
    jewel.Link(
        text = text,
        modifier = modifier,
        url = url,
        onClick = onClick,
        leadingIcon = icon,
        leadingIconSize = iconSize,
        leadingIconModifier = iconModifier,
        external = openExternally,
        style = style,
        hoverColor = LINK_HOVER_COLOR.current,
    )
}
