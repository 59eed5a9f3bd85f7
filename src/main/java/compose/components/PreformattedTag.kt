/*
 * Appends the tag's content unchanged to an annotated string, colored with the current secondary
 * text color whether or not it is hovered.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import unnamed.SECONDARY_TEXT_COLOR

internal class PreformattedTag(override val id: String, override val content: String) : Tag {
    override val name get() = TagName.Preformatted

    @Composable
    override fun annotate(builder: AnnotatedString.Builder, isHovered: Boolean) {
        builder.pushStyle(SpanStyle(color = SECONDARY_TEXT_COLOR.current))
        builder.append(content)
        // Popping closes the pushed style, so text appended afterwards isn't tinted.
        builder.pop()
    }
}
