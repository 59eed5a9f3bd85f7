/*
 * Renders a link tag into an AnnotatedString. The content is split at '|' into a URL and display
 * text, and the URL is attached as a string annotation. The text gets a color that depends on
 * hover, then a non-breaking space and an inline-content placeholder chosen by hover state. Tag
 * keys and inline content IDs come from a string table that the companion builds once, through
 * decodeRun, unmask and decodeChars.
 */
package compose.components

import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import unnamed.LINK_HOVER_COLOR

class LinkTag(override val id: String, override val content: String) :
        Tag {
    override val name: TagName get() = TagName.Link

    @Composable
    override fun annotate(
            builder: AnnotatedString.Builder,
            isHovered: Boolean,
    ) {
        // "a|b" gives URL "a" and name "b"; plain "a" uses the URL as the name; text after a
        // second '|' is dropped.
        val (absoluteUrl, displayName) = content.run {
            val parts = split('|')
            val url = parts[0]
            val name = if (parts.size > 1) parts[1] else url
            url to name
        }

        // The annotation covers everything up to its matching pop, so the text and the icon both
        // resolve to the URL.
        builder.pushStringAnnotation(
                tag = strings[3],
                annotation = absoluteUrl)
        builder.pushStyle(SpanStyle(
                color = if (isHovered) LINK_HOVER_COLOR.current else MaterialTheme.colors.secondary
        ))
        builder.append(displayName)
        // The non-breaking space keeps the icon on the same line as the last word.
        builder.append('\u00a0')

        val extLinkInlineContentId = if (isHovered) strings[7] else strings[5]
        builder.appendInlineContent(extLinkInlineContentId)

        // Pops undo pushes in reverse order: first the style, then the annotation.
        builder.pop()
        builder.pop()
    }

    companion object {
        // String table, stored encoded and decoded when the class is loaded
        private val strings: Array<String> = decodeStringTable()

        @JvmField
        val LINK_URL_ANNOTATION_TAG: String = strings[0]
        @JvmField
        val EXTERNAL_LINK_CONTENT_ID: String = strings[8]
        @JvmField
        val EXTERNAL_LINK_HOVERED_CONTENT_ID: String = strings[2]

        @Suppress("UNCHECKED_CAST")
        private fun decodeStringTable(): Array<String> {
            // The cast below assumes the two runs together fill all ten slots.
            val table = arrayOfNulls<String>(10)
            // Two runs of length-prefixed pieces, each decoded with its own key
            val count = decodeRun("", '\u0007', 10, table, 0)
            // The second run writes from the index where the first stopped.
            decodeRun("", '\r', 1, table, count)
            return table as Array<String>
        }

        private fun decodeRun(encoded: String, firstLength: Char, key: Int, table: Array<String?>, start: Int): Int {
            var count = start
            var length = firstLength.code
            var index = -1
            if (encoded.isEmpty()) { table.fill(""); return start }
            while (true) {
                index++
                table[count++] = decodeChars(key, unmask(encoded.substring(index, index + length)))
                index += length
                if (index >= encoded.length) {
                    return count
                }
                length = encoded[index].code
            }
        }

        private fun unmask(piece: String): CharArray {
            val chars = piece.toCharArray()
            if (chars.size < 2) {
                // Only single-char pieces get this extra XOR with 3.
                chars[0] = (chars[0].code xor 3).toChar()
            }
            return chars
        }

        private fun decodeChars(key: Int, chars: CharArray): String {
            for (position in chars.indices) {
                // The mask repeats every 7 chars. With key 10, position 8 uses mask 48, so that
                // char is XORed with 58.
                val mask = when (position % 7) {
                    0 -> 2
                    1 -> 48
                    2 -> 4
                    3 -> 92
                    4 -> 48
                    5 -> 127
                    else -> 3
                }
                chars[position] = (chars[position].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
