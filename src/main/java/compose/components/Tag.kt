/*
 * Defines the pieces a tagged text is split into, and maps a written tag name to the piece that
 * handles it. An unknown name falls back to plain text.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString

/** A piece of a tagged text: its [content] under the tag [name], annotated into the text by [annotate]. */
interface Tag {
    val id: String
    val name: TagName
    val content: String

    @Composable
    fun annotate(builder: AnnotatedString.Builder, isHovered: Boolean)

    companion object {
        // The lookup compares exactly against rawName, so case matters: `[Bold]` becomes a
        // TextTag, while `[bold]` becomes a BoldTag. TagName.Text also lands in the else branch.
        fun fromRawName(name: String, id: String, content: String): Tag =
            when (TagName.entries.firstOrNull { it.rawName == name }) {
                TagName.Bold -> BoldTag(id, content)
                TagName.Icon -> IconTag(id, content)
                TagName.Link -> LinkTag(id, content)
                TagName.Preformatted -> PreformattedTag(id, content)
                else -> TextTag(id, content)
            }
    }
}
