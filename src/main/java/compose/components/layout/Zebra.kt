/*
 * Lays out the supplied content as a column or a row, with a fixed gap of interval between
 * neighbouring children.
 */
package compose.components.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * Arrangement.spacedBy puts gaps only between children, so three children with an interval of 8.dp
 * get two gaps, 16.dp in all.
 */
@Composable
fun Zebra(
    interval: Dp,
    modifier: Modifier = Modifier,
    isVertical: Boolean = true,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: @Composable () -> Unit,
) =
    when (isVertical) {
        // In the vertical case only horizontalAlignment applies, and verticalAlignment is ignored.
        true -> Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(interval),
            horizontalAlignment = horizontalAlignment
        ) {
            content()
        }

        // In the horizontal case only verticalAlignment applies, and horizontalAlignment is
        // ignored.
        false -> Row(
            modifier = modifier,
            verticalAlignment = verticalAlignment,
            horizontalArrangement = Arrangement.spacedBy(interval)
        ) {
            content()
        }
    }
