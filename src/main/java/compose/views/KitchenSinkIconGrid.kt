/*
 * Lays out every icon in the set as a column of rows, nine icons per row. Each icon is a button
 * inside a tooltip, and both the tooltip and the content description show the icon's name. invoke
 * works out how many full rows there are and how many icons are left over, then calls renderRow
 * once per slice. renderRow draws the icons between two indices.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.jewel.TooltipArea
import jewel.IconButton
import jewel.unit
import jewel.icons.AllIcons
import jewel.icons.Icon

object KitchenSinkIconGrid {

    @Composable
    private fun renderRow(
        from: Int,
        to: Int,
        ) {
        // subList excludes its end index, so (9, 18) covers the nine icons of the second row.
        val subList = Icon.AllIcons.subList(from, to)

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            for (icon in subList) {
                TooltipArea(icon.name) {
                    IconButton(
                        icon,
                        contentDescription = icon.name,
                        modifier = Modifier.padding(1.unit),
                        onClick = {},
                    )
                }
            }
        }
    }

    // Shows every icon in a grid of rows with nine icons each.
    @Composable
    public fun invoke(scope: RowScope) {
        // With 40 icons this gives 4 full rows and a remainder of 4, which is drawn as a fifth,
        // shorter row.
        val rows = Icon.AllIcons.size / 9
        val rem = Icon.AllIcons.size % 9

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // offset advances by nine after each full row, so the remainder row starts right after
            // the last full one.
            var offset = 0
            for (row in 1..rows) {
                renderRow(offset, offset + 9)
                offset += 9
            }

            // The partial row is skipped when the count divides evenly by nine.
            if (rem > 0) {
                renderRow(offset, offset + rem)
            }
        }
    }
}
