/*
 * A form section with a title header that expands and collapses its content. The first overload
 * keeps the expanded flag itself in saveable state and toggles it on header click. The second is
 * stateless: it takes expanded and a click callback, wraps the content in the section's padding,
 * and passes everything to CollapsibleColumn.
 */
package compose.components.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.analytics.EventGenerator

import compose.components.layout.CollapsibleColumn
import compose.components.layout.CollapsibleColumnScope

import jewel.unit

val DefaultCollapsibleSectionPaddings: PaddingValues = PaddingValues(top = 1.unit, bottom = 2.unit)

@Composable
public fun CollapsibleSection(title: String, 
    expanded: Boolean = false, 
    contentPadding: PaddingValues = DefaultCollapsibleSectionPaddings, 
    accordionSwitchModifier: Modifier = Modifier, 
    onExpand: (EventGenerator) -> Unit = {
    }, 
    content: @Composable (CollapsibleColumnScope) -> Unit) {
    // rememberSaveable keeps the flag across recreation. The expanded argument is only the
    // starting value, so later changes to it have no effect here.
    val expandedState = rememberSaveable { mutableStateOf(expanded) }
    CollapsibleSection(
        title,
        expandedState.value,
        contentPadding,
        {
            // The flag is flipped first so the check below sees the new value. onExpand fires only
            // on a change from collapsed to expanded, reported as a mouse event, and never on
            // collapse.
            expandedState.value = !expandedState.value
            if (expandedState.value) {
                onExpand(EventGenerator.mouse)
            }
        },
        accordionSwitchModifier,
        content
    )
}

@Composable
public fun CollapsibleSection(title: String, expanded: Boolean = false, contentPadding: PaddingValues = DefaultCollapsibleSectionPaddings, 
                              onHeaderClick: () -> Unit, 
                              accordionSwitchModifier: Modifier = Modifier, 
                              content: @Composable (CollapsibleColumnScope) -> Unit) {
    // Top offset of the whole section. It is separate from contentPadding, which applies only
    // around the content below the header.
    val modifier = Modifier.padding(top = 2.25.unit)
    val color = LocalContentColor.current
    // The content runs inside a top-aligned, start-aligned Column padded by contentPadding, and
    // receives the same scope object.
    val paddedContent: @Composable (CollapsibleColumnScope) -> Unit = { it ->
        Column(modifier = Modifier.padding(contentPadding), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content = {
            content(it)
        }
    )
    }
    CollapsibleColumn(
        title,
        onHeaderClick,
        modifier,
        headerTextColor = color,
        expanded = expanded,
        accordionSwitchModifier = accordionSwitchModifier,
        content = paddedContent
    )
}
