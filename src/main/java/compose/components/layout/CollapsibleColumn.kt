/*
 * A collapsible column with a full-width clickable header showing the title and an arrow icon, and
 * content below shown through AccordionSwitch. The column does not keep the expanded state: the
 * caller passes it in and changes it in onHeaderClick. Content receives a scope whose
 * ensureVisible scrolls the whole column into view, using a bring-into-view requester attached to
 * the column.
 */
package compose.components.layout

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.text.font.FontWeight
import compose.jewel.cursor
import jewel.icons.Icon
import jewel.icons.icon.Expand
import jewel.unit
import kotlinx.coroutines.launch

/**
 * A column with a clickable [title] header; [content] shows under it while [expanded] and is
 * hidden through an [AccordionSwitch] otherwise.
 */
@Composable
fun CollapsibleColumn(
    title: String,
    onHeaderClick: () -> Unit,
    modifier: Modifier = Modifier,
    headerTextColor: Color = LocalContentColor.current,
    expanded: Boolean = true,
    accordionSwitchModifier: Modifier = Modifier,
    content: @Composable (CollapsibleColumnScope) -> Unit,
) {
    val coroutineScope = rememberCoroutineScope()
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    // Remembered against the requester, so content sees the same scope object across
    // recompositions. The coroutine scope it launches in is cancelled when this leaves
    // composition.
    val scope = remember(bringIntoViewRequester) {
        object : CollapsibleColumnScope {
            /**
             * Passing false does nothing. Passing true launches a request that asks scrollable
             * parents to show the whole column, header included.
             */
            override fun ensureVisible(contentVisible: Boolean) {
                if (contentVisible) coroutineScope.launch { bringIntoViewRequester.bringIntoView() }
            }
        }
    }
    Column(
        modifier = modifier.bringIntoViewRequester(bringIntoViewRequester),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The whole header row is the click target and shows a hand cursor.
        Row(
            modifier = Modifier.fillMaxWidth().cursor(PointerIcon.Hand).clickable(onClick = onHeaderClick),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                title,
                color = headerTextColor,
                style = MaterialTheme.typography.subtitle1.copy(fontWeight = FontWeight.SemiBold),
            )
            Spacer(Modifier.width(0.5.unit))
            // The arrow has no content description. It turns 90 degrees when expanded and is
            // tinted to match the title.
            androidx.compose.material.Icon(
                Icon.Expand,
                null,
                Modifier.size(2.unit).rotate(if (expanded) 90f else 0f),
                tint = headerTextColor,
            )
        }
        // accordionSwitchModifier applies to the content switch only, not to the header.
        AccordionSwitch(modifier = accordionSwitchModifier, expanded = expanded) { content(scope) }
    }
}
