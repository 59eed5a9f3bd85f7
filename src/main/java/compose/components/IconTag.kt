/*
 * An inline-content tag that reports the Icon name, with both its id and content given at
 * construction.
 */
package compose.components

import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString

internal class IconTag(id: String, override val content: String) : Tag {

  override val id: String = id
  override val name: TagName get() = TagName.Icon

  @Composable
  override fun annotate(builder: AnnotatedString.Builder, isHovered: Boolean) {
    // Hover state is ignored, and the content string becomes the inline-content key.
    builder.appendInlineContent(content)
  }
}
