package jewel

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString

/**
 * Text of a form element, dimmed when not [enabled].
 */
@Composable
fun Label(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Label(AnnotatedString(text), modifier, enabled)
}

/**
 * Text of a form element, dimmed when not [enabled], with [inlineContent] for the placeholders in [text].
 */
@Composable
fun Label(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    inlineContent: Map<String, InlineTextContent> = mapOf(),
) {
    Text(
        text,
        modifier,
        color = LocalContentColor.current.copy(
            alpha = if (enabled) LocalContentAlpha.current else ContentAlpha.disabled
        ),
        style = MaterialTheme.typography.body1,
        inlineContent = inlineContent,
    )
}
