package compose.components.layout

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.width
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import compose.components.decorations.defaultTween
import jewel.getUnit
import unnamed.SECONDARY_TEXT_COLOR

/**
 * Item composition.
 *
 * All customizations made inside the receivers will be override the default values.
 *
 * @param size size of item
 * @param title item title content
 * @param modifier item modifier.
 * @param contentPadding items content padding values
 * @param icon item icon content
 * @param preAction item pre-action content, placed in the start padding space instead of the spacer
 * @param action action content on end side of the title.
 * @param description item description content
 */
@Composable
fun Item(
    size: ItemSize,
    title: @Composable RowScope.() -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = DefaultItemContentPadding,
    icon: @Composable ((size: Dp) -> Unit)? = null,
    preAction: @Composable (BoxScope.(size: Dp) -> Unit)? = null,
    action: @Composable (RowScope.() -> Unit)? = null,
    description: @Composable (ColumnScope.() -> Unit)? = null
) {
    // Only top and bottom padding go on the row; start and end padding become the spacers or the
    // preAction box, so preAction can sit inside the start padding.
    Row(
        modifier
            .fillMaxWidth()
            .padding(top = contentPadding.calculateTopPadding(), bottom = contentPadding.calculateBottomPadding())
            .animateContentSize(defaultTween()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Start and end follow the layout direction, so in right-to-left layouts the start padding
        // is on the right.
        val layoutDirection = LocalLayoutDirection.current
        val startSpaceMod = contentPadding.calculateStartPadding(layoutDirection)
        val endSpaceMod = contentPadding.calculateEndPadding(layoutDirection)

        // The preAction box is a square as wide as the start padding. With zero start padding it
        // gets zero size.
        if (preAction == null) Spacer(Modifier.width(startSpaceMod))
        else Box(
            modifier = Modifier.requiredSize(startSpaceMod).align(Alignment.CenterVertically),
            contentAlignment = Alignment.Center
        ) { preAction(startSpaceMod) }

        icon?.invoke(size.iconSize)
        // The gap after the icon is added only when there is an icon.
        if (icon != null) Spacer(Modifier.width(getUnit(1)))

        // The column takes the remaining width, so the end spacer stays against the end edge.
        Column(Modifier.weight(1f), Arrangement.Top, Alignment.Start) {
            // The minimum height keeps the title line the same height even when the title has
            // little content.
            Row(
                modifier = Modifier.heightIn(min = getUnit(3)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The weighted title row takes all width left over by the action, keeping the
                // action at the end edge.
                Row(Modifier.weight(1f), Arrangement.Start, Alignment.Top) {
                    // The title style is provided around title(), so styles set inside title
                    // override it.
                    CompositionLocalProvider(
                        LocalTextStyle provides MaterialTheme.typography.subtitle1.copy(fontWeight = FontWeight.SemiBold)
                    ) { title() }
                }
                if (action != null) {
                    ItemHorizontalDelimiter()
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        action()
                    }
                }
            }
            if (description != null) {
                CompositionLocalProvider(
                    LocalTextStyle provides MaterialTheme.typography.body2,
                    LocalContentColor provides SECONDARY_TEXT_COLOR.current,
                    LocalContentAlpha provides SECONDARY_TEXT_COLOR.current.alpha,
                )
                { description() }
            }
        }
        Spacer(Modifier.width(endSpaceMod))
    }
}
