/*
 * A large card built on Item. The title is the name in 16 sp medium weight. The optional icon is
 * forced by a Resizer to the size Item passes in. Below the title is a description column that can
 * be followed by links. The String overload only wraps the description in a Text and forwards the
 * rest, leaving contentPadding at its zero default.
 */
package compose.components.layout

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import jewel.unit

@Composable
fun Card(
    name: String,
    description: String,
    modifier: Modifier = Modifier,
    icon: @Composable (() -> Unit)? = null,
    action: (@Composable RowScope.() -> Unit)? = null,
    links: (@Composable ColumnScope.() -> Unit)? = null
) {
    Card(
        name = name,
        description = { Text(description) },
        modifier = modifier,
        icon = icon,
        action = action,
        links = links
    )
}

@Composable
fun Card(
    name: String,
    description: @Composable RowScope.() -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.unit),
    icon: @Composable (() -> Unit)? = null,
    action: (@Composable RowScope.() -> Unit)? = null,
    links: (@Composable ColumnScope.() -> Unit)? = null
) {
    // Size L decides the icon size Item passes in. Resizer then forces the icon into that square
    // whatever size it asks for.
    Item(
        size = ItemSize.L,
        title = {
            CompositionLocalProvider(LocalTextStyle provides MaterialTheme.typography.body1.copy(
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )) {
                // This extra one-unit start padding, and the same padding on the description
                // column, line the name up with the description, set apart from the icon.
                Column(Modifier.padding(top = 1.dp)) { Row(Modifier.padding(start = 1.unit)) { Text(name) } }
            }
        },
        modifier = modifier,
        contentPadding = contentPadding,
        icon = icon?.let { icon -> @Composable { iconSize: Dp -> Resizer(iconSize, icon) } },
        action = action,
        description = {
            Column(Modifier.padding(start = 1.unit, top = 0.5.unit)) {
                Row {
                    description.invoke(this@Row)
                }

                // Links get a 1.5-unit gap below the description and run in the column's scope, so
                // several links stack vertically.
                if (links != null) {
                    Spacer(Modifier.height(1.5.unit))

                    links.invoke(this@Column)
                }
            }
        }
    )
}
