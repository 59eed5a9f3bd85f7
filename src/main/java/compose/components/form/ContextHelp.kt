/*
 * A help icon that opens a tooltip-style dropdown on hover. The stateful overload owns the
 * expanded flag and uses an icon button as the anchor. The stateless overload wires hover on both
 * the anchor and the popup to open and dismiss requests. Leaving either area schedules a delayed
 * dismiss, and entering either area cancels it, so the pointer can move from anchor to popup
 * without the popup closing.
 */
package compose.components.form

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.ContentAlpha
import androidx.compose.material.DropdownMenu
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import compose.components.decorations.keyboardActions

import jewel.IconButton
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.ContextHelp

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

val ContextHelpImageSize = 2.unit
val ContextHelpSize = 3.unit

@Composable
fun ContextHelp(
    contentDescription: String,
    modifier: Modifier = Modifier,
    helpContent: @Composable () -> Unit
) {
    // Plain remember, so the open state resets when this leaves composition. Clicking the icon
    // also opens it, without hovering.
    var expanded by remember { mutableStateOf(false) }
    ContextHelp(
        expanded = expanded,
        onOpenRequest = { expanded = true },
        onDismissRequest = { expanded = false },
        tooltip = helpContent,
        modifier = modifier,
        anchor = {
            IconButton(
                imageVector = Icon.ContextHelp,
                imageSize = ContextHelpImageSize,
                size = ContextHelpSize,
                contentDescription = contentDescription,
                onClick = { expanded = true },
            )
        }
    )
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ContextHelp(
    expanded: Boolean,
    onOpenRequest: () -> Unit,
    onDismissRequest: () -> Unit,
    tooltip: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    offset: DpOffset = DpOffset(0.dp, 0.5.unit),
    tooltipStyle: TextStyle = MaterialTheme.typography.body2,
    anchor: @Composable () -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    // Holds the pending delayed dismiss. Anchor and popup share this one slot, so entering either
    // one cancels a dismiss started by leaving the other.
    var job: Job? by remember { mutableStateOf(null) }
    Box {
        // Entering cancels any pending dismiss before asking to open. Returning false leaves move
        // events unconsumed.
        Box(modifier = Modifier.pointerMoveFilter(
            onEnter = {
                job?.cancel()
                onOpenRequest()
                false
            },
            onExit = {
                job = coroutineScope.launch {
                    // 400 ms grace period after the pointer leaves, before the dismiss request is
                    // sent.
                    delay(400)
                    onDismissRequest()
                }
                false
            })
        ) {
            anchor()
        }
        // The popup is capped at 308 dp wide with one unit of side padding. keyboardActions makes
        // Escape dismiss it and requests focus for it when it first composes.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = onDismissRequest,
            offset = offset,
            modifier = modifier.padding(horizontal = 1.unit).widthIn(max = 308.dp).keyboardActions(
                onEscape = onDismissRequest,
            )
        ) {
            // Same enter and exit handling as the anchor, so hovering the popup keeps it open.
            Box(modifier = Modifier.pointerMoveFilter(
                onEnter = {
                    job?.cancel()
                    onOpenRequest()
                    false
                },
                onExit = {
                    job = coroutineScope.launch {
                        delay(400)
                        onDismissRequest()
                    }
                    false
                })
            ) {
                // The tooltip gets body2 text and full-alpha onSurface color by default, replacing
                // whatever the surrounding composition provided. Styles set inside tooltip still
                // override these.
                CompositionLocalProvider(
                    LocalTextStyle provides tooltipStyle,
                    LocalContentColor provides MaterialTheme.colors.onSurface,
                    LocalContentAlpha provides ContentAlpha.high,
                ) {
                    tooltip()
                }
            }
        }
    }
}
