/*
 * Pointer-move handler that hit-tests the position against the copy button in the laid-out
 * troubleshooting text. It switches both the link colour and the cursor between their hover and
 * normal values.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

class TroubleshootingHoverHandler(private val layoutResult: MutableState<TextLayoutResult?>,
                                  private val troubleshootText: AnnotatedString, 
                                  private val linkHoverColor: Color, private val linkColor: Color, 
                                  private val color: MutableState<Color>,
                                  private val cursor: MutableState<PointerIcon>) : (Offset) -> Boolean {
    override fun invoke(position: Offset): Boolean {
        // layoutResult.value may still be null before the text is laid out; it is passed on
        // unchanged to copyButtonHovered.
        if (copyButtonHovered(layoutResult.value, troubleshootText, position)) {
            // Colour and cursor are set together in both branches, so they never disagree about
            // the hover state.
            color.value = linkHoverColor
            cursor.value = PointerIcon.Hand
        } else {
            color.value = linkColor
            cursor.value = PointerIcon.Default
        }

        // Returns false whichever branch ran, as TroubleshootingCursorReset also does.
        return false
    }
}
