/*
 * A selection field with a popup menu. The text shown is local state, seeded from selectedOption
 * and replaced whenever that value changes. Typing updates the text and reports only values that
 * pass validation. Picking a menu entry sets the text, reports it and asks for the menu to close.
 * Whether the menu is open is owned by the caller: this code only asks for changes through
 * onExpandedChange and reads expanded back.
 */
package compose.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import jewel.Input
import unnamed.WARNING_TEXT_COLOR

/**
 * A field that offers [options] in a menu below it while [expanded]. When [editable], a value can also be typed:
 * it is taken once [validation] accepts it, else its message shows under the field.
 */
@Composable
fun DropdownInput(
    options: List<String>,
    selectedOption: String,
    onSelected: (String) -> Unit,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    editable: Boolean = false,
    validation: String.() -> Pair<Boolean, String> = { true to "" },
) {
    // Keyed on selectedOption. When the caller reports a new selection, any typed text is dropped.
    // While the key stays the same, invalid typed text survives recompositions.
    var text by remember(selectedOption) { mutableStateOf(selectedOption) }
    // Validation runs on every recomposition over the current text. A result of (false, message)
    // turns the field red and shows the message below it.
    val (valid, message) = text.validation()
    Column(modifier) {
        Box {
            // The field is read-only unless editable, which leaves the menu as the only way to
            // change the value.
            Input(
                value = text,
                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand).onPreviewKeyEvent {
                    // Down arrow asks for the menu to open. Returning false leaves the event
                    // unconsumed, so the field still receives it.
                    if (it.key == Key.DirectionDown) onExpandedChange(true)
                    false
                },
                onValueChange = {
                    text = it
                    if (it.validation().first) onSelected(it)
                },
                readOnly = !editable,
                isError = !valid,
            )
            // An empty options list never opens an empty menu, even when expanded is true.
            DropdownMenu(expanded = expanded && options.isNotEmpty(), onDismissRequest = { onExpandedChange(false) }) {
                for (option in options) {
                    // Setting the local text first shows the pick at once. The caller's new
                    // selectedOption then resets the state to the same value.
                    DropdownMenuItem(onClick = {
                        text = option
                        onSelected(option)
                        onExpandedChange(false)
                    }) {
                        Text(option)
                    }
                }
            }
        }
        // The message appears only while the text is invalid. The default validation always
        // passes, so by default no message appears.
        if (!valid) {
            Text(message, color = WARNING_TEXT_COLOR.current, style = MaterialTheme.typography.body2)
        }
    }
}
