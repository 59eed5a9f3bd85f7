/*
 * Callout also picks its layout from this value: a column for Top and Bottom, a row for Start and
 * End.
 */
package compose.components

import androidx.compose.ui.Alignment

/** Side of the anchor on which a callout is shown; [alignment] is the point of the anchor and the callout that meet. */
enum class CalloutAlignment(val alignment: Alignment) {
    Top(Alignment.TopCenter),
    Bottom(Alignment.BottomCenter),
    Start(Alignment.CenterStart),
    End(Alignment.CenterEnd),
}
