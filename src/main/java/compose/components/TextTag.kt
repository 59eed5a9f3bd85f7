/*
 * Models the untagged runs of a tagged text: annotating appends the content as it is, with no
 * style, whether hovered or not.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString

/** Plain text between tags. */
internal class TextTag(override val id: String, override val content: String) : Tag {
    override val name: TagName get() = TagName.Text

    @Composable
    override fun annotate(builder: AnnotatedString.Builder, isHovered: Boolean) {
        builder.append(content)
    }
}
