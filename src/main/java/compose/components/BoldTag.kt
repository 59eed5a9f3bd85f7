/*
 * Renders a tag's content as bold text inside an AnnotatedString that a caller is building.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight

internal class BoldTag(
    override val id: String,
    override val content: String
) : Tag {
    override val name get() = TagName.Bold

    /**
     * Pushing the style and then popping it keeps the bold weight confined to this tag's content,
     * so text the builder appends afterwards is not bold.
     */
    @Composable override fun annotate(builder: AnnotatedString.Builder, isHovered: Boolean) =
        builder.run {
            pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
            append(content)
            pop()
        }
}
