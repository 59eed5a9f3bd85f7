/*
 * Text helpers for form elements. Label renders body1 text in the content colour, lowered to
 * disabled alpha when not enabled. LabelText renders a control's caption, or a coloured bar in its
 * place when the caption is blank.
 */
package jewel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle

/**
 * Text of a form element, dimmed when not [enabled].
 */
@Composable
fun Label(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Wraps the plain string so both overloads share one rendering path.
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
    // When enabled, the current content alpha is kept rather than forcing full opacity.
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

/**
 * The [text] that is the whole content of a link or button; while it is blank (a hidden string), a plain bar in the
 * text's colour keeps the control visible and wide enough to be clicked.
 */
@Composable
fun LabelText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = LocalTextStyle.current,
) {
    // Text that is only whitespace also counts as blank here and falls through to the bar.
    if (text.isNotBlank()) return Text(text, modifier, color = color, style = style)
    // Colour order: explicit color, then the style's colour, then the content colour with the
    // current content alpha.
    val barColor = color.takeOrElse { style.color.takeOrElse { LocalContentColor.current.copy(alpha = LocalContentAlpha.current) } }
    // The bar is at least 4 units wide and 2 units tall, and the vertical padding inside it makes
    // the painted band thinner than the box.
    Box(
        modifier.widthIn(min = 4.unit).height(2.unit).padding(vertical = 0.5.unit)
            .background(barColor, MaterialTheme.shapes.small)
    )
}
