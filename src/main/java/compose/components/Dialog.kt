/*
 * Builds the app's standard dialog on top of AlertDialog: a fixed-width box with an optional
 * title, a body that gets the dialog text style and full content alpha, a row of buttons and an
 * optional footer. Every action callback receives an EventGenerator that tells how the user acted.
 * Enter and Escape report keyboard, while button clicks and other dismiss requests report mouse.
 * The second overload wraps a plain string in Text and forwards everything else to the first.
 * DialogShape gives the theme's medium shape with this file's corner size.
 */
package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.analytics.EventGenerator
import compose.components.decorations.keyboardActions
import jewel.Button
import jewel.dialogText
import jewel.dialogTitle
import jewel.unit
import unnamed.DIALOG_BACKGROUND
import unnamed.SECONDARY_TEXT_COLOR

/**
 * [enabled] is passed only to the primary Button. The dismiss button, Enter and Escape are built
 * without it.
 */
@Composable
fun Dialog(
    primaryButton: String,
    onPrimaryAction: (EventGenerator) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    title: String? = null,
    dismissButton: String? = null,
    onDismissAction: (EventGenerator) -> Unit = {},
    footerContent: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable () -> Unit
) {
    // The key handlers sit on the dialog's own modifier, so Enter runs the primary action and
    // Escape runs the dismiss action, both tagged keyboard. Any other dismiss request goes through
    // onDismissRequest and is tagged mouse.
    AlertDialog(
        modifier = modifier
            .width(293.3333333333333.dp)
            .keyboardActions(
                onEnter = { onPrimaryAction(EventGenerator.keyboard) },
                onEscape = { onDismissAction(EventGenerator.keyboard) }),
        onDismissRequest = { onDismissAction(EventGenerator.mouse) },
        dialogProvider = DialogProvider,
        buttons = {
            Column(
                modifier = Modifier.padding(
                    start = 3.unit,
                    end = 3.unit,
                    bottom = 3.unit
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The primary button always comes first in the row. A dismiss button follows it
                // only when a label is given.
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Button(
                        textContent = primaryButton,
                        onClick = { onPrimaryAction(EventGenerator.mouse) },
                        enabled = enabled,
                        primary = true,
                        modifier = Modifier.testTag(DialogTestTags.primaryButton)
                    )
                    if (dismissButton != null) {
                        // The spacer is created only together with the second button, so a lone
                        // primary button has no trailing gap.
                        Spacer(Modifier.width(1.unit))
                        Button(
                            textContent = dismissButton,
                            onClick = { onDismissAction(EventGenerator.mouse) },
                            modifier = Modifier.testTag(DialogTestTags.secondaryButton)
                        )
                    }
                }
                // When a footer is given, it sits 2.5 units under the buttons in its own row, with
                // body2 as its default text style.
                footerContent?.also { footer ->
                    Spacer(Modifier.height(2.5.unit))
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        CompositionLocalProvider(LocalTextStyle provides MaterialTheme.typography.body2) {
                            // Passing the Row's scope as receiver lets the footer use row-only
                            // modifiers.
                            footer(this)
                        }
                    }
                }
            }
        },
        title = title?.let { label ->
            {
                // This lambda is built only when a title string exists. With a null title, the
                // whole title slot is null rather than an empty Text.
                Text(
                    label,
                    color = MaterialTheme.colors.onSurface,
                    style = MaterialTheme.typography.dialogTitle
                )
            }
        },
        text = {
            CompositionLocalProvider(
                LocalTextStyle provides MaterialTheme.typography.dialogText,
                LocalContentAlpha provides ContentAlpha.high
            ) {
                // The body's text defaults to dialogText at high alpha, and the content can still
                // override either.
                content()
            }
        },
        backgroundColor = DIALOG_BACKGROUND.current,
        contentColor = SECONDARY_TEXT_COLOR.current
    )
}

/**
 * This overload has no enabled parameter, so its primary button always uses the default, enabled.
 */
@Composable
fun Dialog(
    text: String,
    primaryButton: String,
    onPrimaryAction: (EventGenerator) -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    dismissButton: String? = null,
    onDismissAction: (EventGenerator) -> Unit = {},
    footerContent: (@Composable RowScope.() -> Unit)? = null
) = Dialog(
    primaryButton = primaryButton,
    modifier = modifier,
    onPrimaryAction = onPrimaryAction,
    title = title,
    dismissButton = dismissButton,
    onDismissAction = onDismissAction,
    footerContent = footerContent
) {
    // The whole body is this one Text, styled by the dialogText default set above.
    Text(text)
}

/**
 * Copies the theme's medium shape and sets all four corners to 1.25 units.
 */
@Composable
fun DialogShape(): CornerBasedShape =
    MaterialTheme.shapes.medium.copy(CornerSize(1.25.unit))
