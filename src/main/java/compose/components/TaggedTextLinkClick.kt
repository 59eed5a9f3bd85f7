/*
 * Turns a tap on styled text into a link callback. It reads the latest text layout from shared
 * state, looks up the annotation under the tapped offset by a fixed tag, and passes that
 * annotation's item string to the callback. The tag is built once, when the companion is first
 * used. Taps that arrive before a layout is stored do nothing.
 */
package compose.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

internal class TaggedTextLinkClick(
    private val textLayout: MutableState<TextLayoutResult?>,
    private val annotatedText: AnnotatedString,
    private val onLinkClick: (String) -> Unit
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // A null layout means the text has not been measured yet, so the tap is dropped.
        textLayout.value?.run {
            // When no annotation matches, the result is null and the callback is skipped.
            annotatedText.getAnnotationAtOffset(this, offset, annotationTag)?.let {
                onLinkClick(it.item)
            }
        }
    }
    private companion object {
        /**
         * Computed once and shared by every instance.
         */
        private val annotationTag: String = decodeTable0()

        // Decodes the annotation tag looked up on click.
        private fun decodeTable0(): String {
            val s = ""
            val chars = s.toCharArray()
            // Only a one-character input gets this extra XOR with 4 before the main loop.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor '\u0004'.code).toChar()
            }
            val hv = 65
            var i = 0
            while (i < chars.size) {
                // The key character repeats every seven positions.
                val i1 = when (i % 7) {
                    0 -> '7'
                    1 -> ':'
                    2 -> '5'
                    3 -> 'X'
                    4 -> '\u0002'
                    5 -> '\u0018'
                    else -> '\u0004'
                }
                // Each character is XORed with 65 combined with that position's key character.
                chars[i] = (chars[i].code xor (hv xor i1.code)).toChar()
                i++
            }
            return String(chars).intern()
        }
    }
}
