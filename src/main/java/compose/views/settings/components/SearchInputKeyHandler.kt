/*
 * Handles key events so that typing a plain letter or digit while the search field is unfocused
 * seeds the field and opens search. It returns true only when it consumes the event.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import com.jetbrains.toolbox.analytics.EventGenerator

class SearchInputKeyHandler(
    private val logSearchAttempt: () -> Unit,
    private val onValueChange: (TextFieldValue) -> Unit,
    private val activate: (show: Boolean, value: EventGenerator) -> Unit,
    private val isFocused: MutableState<Boolean>
) : Function1<KeyEvent, Boolean> {
    // Typing a letter or digit while the search field is unfocused starts a search with that character.
    override fun invoke(event: KeyEvent): Boolean {
        // Events without an underlying AWT event are not handled.
        val awtEvent = event.awtEventOrNull ?: return false
        // With Meta or Ctrl held, the key counts as a shortcut and is not consumed.
        val isShortcut = awtEvent.isMetaDown || awtEvent.isControlDown
        return if (!isFocused.value && !isShortcut && awtEvent.keyChar.isLetterOrDigit()) {
            logSearchAttempt()
            // Sets the text to that single character with the caret after it. For example, typing
            // a gives text "a" and a caret at 1.
            onValueChange(TextFieldValue(awtEvent.keyChar.toString(), TextRange(1)))
            activate(true, EventGenerator.userInput)
            true
        } else {
            false
        }
    }
}
