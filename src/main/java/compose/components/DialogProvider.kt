/*
 * Shows alert dialogs as popups centered by DialogPositionProvider. The internal AlertDialog
 * stacks the optional title and text above the buttons inside a colored Surface. It then passes
 * that content to the provider's AlertDialog, which wraps it in an elevated Surface with
 * DialogShape.
 */
package compose.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import jewel.unit

object DialogProvider {
    @Composable
    fun AlertDialog(
        onDismissRequest: () -> kotlin.Unit,
        content: @Composable () -> kotlin.Unit,
    ) {
        // focusable = true lets the popup take input focus, so key events go to the dialog and not
        // the content beneath it.
        Popup(
            popupPositionProvider = DialogPositionProvider,
            onDismissRequest = onDismissRequest,
            properties = PopupProperties(focusable = true),
        ) {
            Surface(
                shape = DialogShape(),
                elevation = 2.unit,
                content = content,
            )
        }
    }
}

/** An alert dialog shown through [dialogProvider]: the [title] and [text] above the [buttons]. */
@Composable
internal fun AlertDialog(
    onDismissRequest: () -> kotlin.Unit,
    buttons: @Composable () -> kotlin.Unit,
    modifier: Modifier = Modifier,
    dialogProvider: DialogProvider = DialogProvider,
    title: (@Composable () -> kotlin.Unit)? = null,
    text: (@Composable () -> kotlin.Unit)? = null,
    backgroundColor: Color,
    contentColor: Color,
) {
    dialogProvider.AlertDialog(onDismissRequest) {
        // The caller's modifier and colors apply to this inner Surface, nested inside the
        // provider's elevated one.
        Surface(modifier, color = backgroundColor, contentColor = contentColor) {
            Column {
                // The title gets 3 units of top padding and the text 2, so the text sits closer to
                // the title; an absent slot adds no space.
                title?.let { Box(Modifier.padding(start = 3.unit, end = 3.unit, top = 3.unit)) { it() } }
                text?.let { Box(Modifier.padding(start = 3.unit, end = 3.unit, top = 2.unit, bottom = 3.unit)) { it() } }
                buttons()
            }
        }
    }
}
