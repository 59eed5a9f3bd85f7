/*
 * Gives each arrow placement both a horizontal and a vertical alignment, so one value serves
 * callouts laid out as columns and as rows; Callout reads only the one that fits its side.
 */
package compose.components

import androidx.compose.ui.Alignment

/** Place of the callout's arrow along its edge: in a column (top/bottom callouts) or in a row (start/end callouts). */
enum class ArrowAlignment(val horizontalAlignment: Alignment.Horizontal, val verticalAlignment: Alignment.Vertical) {
    Start(Alignment.Start, Alignment.Top),
    Center(Alignment.CenterHorizontally, Alignment.CenterVertically),
    End(Alignment.End, Alignment.Bottom),
}
