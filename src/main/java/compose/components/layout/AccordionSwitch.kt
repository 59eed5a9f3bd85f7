package compose.components.layout

import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultEnterTransition
import compose.components.decorations.defaultExitTransition
import compose.components.decorations.defaultTween

/**
 * A composable that displays an accordion-style switch with expandable and collapsible content.
 *
 * @param modifier The modifier to be applied to the layout.
 * @param expanded Whether the accordion is expanded or not.
 * @param onAnimationStart Callback that is called when the switch animation starts.
 * @param onAnimationEnd Callback that is called when the switch animation ends.
 * @param collapsedContent The content to be displayed when the accordion is collapsed.
 * @param expandedContent The content to be displayed when the accordion is expanded.
 */
@Composable
fun AccordionSwitch(
    modifier: Modifier = Modifier,
    expanded: Boolean = true,
    onAnimationStart: ((Boolean) -> Unit)? = null,
    onAnimationEnd: ((Boolean) -> Unit)? = null,
    collapsedContent: (@Composable () -> Unit)? = null,
    expandedContent: @Composable () -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        FadeInOut(
            visible = expanded,
            enter = defaultEnterTransition + expandVertically(defaultTween()),
            exit = defaultExitTransition + shrinkVertically(defaultTween()),
            onAnimationStart = onAnimationStart,
            onAnimationEnd = onAnimationEnd,
            content = { Column { expandedContent() } },
        )
        collapsedContent?.let {
            FadeInOut(
                visible = !expanded,
                enter = defaultEnterTransition + expandVertically(defaultTween()),
                exit = defaultExitTransition + shrinkVertically(defaultTween()),
                content = { Column { collapsedContent() } },
            )
        }
    }
}
