/*
 * Text inputs built on BasicTextField. InputLayout places the field alone, or between a label and
 * a hint, and gives it minimum sizes. InputFrame, passed as the decorationBox, draws the
 * background, the border and the placeholder around the inner text. The field and the frame share
 * one remembered interaction source, which is how the frame learns about focus. The TextFieldValue
 * and String overloads differ only in the value type and in how emptiness is checked.
 */
package jewel

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import unnamed.BORDER_COLOR
import unnamed.INPUT_PLACEHOLDER_COLOR
import unnamed.SECONDARY_TEXT_COLOR

/**
 * Text input with an optional [label] above it, a [placeholder] shown while it is empty and a [hint] below it.
 * [isError] draws the frame in the error color; [isMultiline] lets the text wrap onto more lines.
 */
@Composable
fun Input(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    isError: Boolean = false,
    label: String? = null,
    placeholder: String? = null,
    hint: String? = null,
    isMultiline: Boolean = false,
) {
    // Remembered so focus tracking survives recomposition. BasicTextField and InputFrame must get
    // this same instance for the focus colour to appear.
    val interactionSource = remember { MutableInteractionSource() }
    // The layout decides which modifier the field receives.
    InputLayout(modifier, label, hint, enabled) { fieldModifier ->
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = fieldModifier,
            enabled = enabled,
            readOnly = readOnly,
            textStyle = inputTextStyle(enabled),
            singleLine = !isMultiline,
            interactionSource = interactionSource,
            cursorBrush = SolidColor(MaterialTheme.colors.primary),
            decorationBox = { innerTextField ->
                InputFrame(value.text.isEmpty(), placeholder, isError, enabled, interactionSource, innerTextField)
            },
        )
    }
}

/**
 * [Input] for a plain [String] value.
 */
@Composable
fun Input(
    value: String,
    modifier: Modifier = Modifier,
    onValueChange: (String) -> Unit,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    isError: Boolean = false,
    label: String? = null,
    placeholder: String? = null,
    hint: String? = null,
    isMultiline: Boolean = false,
) {
    val interactionSource = remember { MutableInteractionSource() }
    // Same wiring as the TextFieldValue overload; here emptiness is checked on the String itself.
    InputLayout(modifier, label, hint, enabled) { fieldModifier ->
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = fieldModifier,
            enabled = enabled,
            readOnly = readOnly,
            textStyle = inputTextStyle(enabled),
            singleLine = !isMultiline,
            interactionSource = interactionSource,
            cursorBrush = SolidColor(MaterialTheme.colors.primary),
            decorationBox = { innerTextField ->
                InputFrame(value.isEmpty(), placeholder, isError, enabled, interactionSource, innerTextField)
            },
        )
    }
}

/**
 * Disabled input text is drawn with ContentAlpha.disabled on the current content colour.
 */
@Composable
private fun inputTextStyle(enabled: Boolean) = MaterialTheme.typography.body1.copy(
    color = LocalContentColor.current.copy(alpha = if (enabled) 1f else ContentAlpha.disabled)
)

// The field itself, or the field between its label and its hint.
@Composable
private fun InputLayout(
    modifier: Modifier,
    label: String?,
    hint: String?,
    enabled: Boolean,
    field: @Composable (Modifier) -> Unit,
) {
    // Every field is at least 20 units wide and 3.5 units tall, whichever layout is used.
    val fieldModifier = Modifier.defaultMinSize(minWidth = 20.unit, minHeight = 3.5.unit)
    // With no label and no hint, the caller's modifier goes straight on the field and no Column is
    // created.
    if (label == null && hint == null) {
        field(modifier.then(fieldModifier))
        return
    }
    // IntrinsicSize.Max makes the column as wide as its widest child, and fillMaxWidth then
    // stretches the field to that width.
    Column(modifier.width(IntrinsicSize.Max)) {
        if (label != null) {
            Label(label, enabled = enabled)
            Spacer(Modifier.height(0.5.unit))
        }
        field(fieldModifier.fillMaxWidth())
        if (hint != null) {
            Spacer(Modifier.height(0.5.unit))
            Text(hint, color = SECONDARY_TEXT_COLOR.current, style = MaterialTheme.typography.body2)
        }
    }
}

// The frame around the text: placeholder while empty, border color by error and focus.
@Composable
private fun InputFrame(
    isEmpty: Boolean,
    placeholder: String?,
    isError: Boolean,
    enabled: Boolean,
    interactionSource: MutableInteractionSource,
    innerTextField: @Composable () -> Unit,
) {
    val focused by interactionSource.collectIsFocusedAsState()
    // Error takes precedence over focus, and focus only tints the border while the field is
    // enabled.
    val borderColor = when {
        isError -> MaterialTheme.colors.error
        focused && enabled -> MaterialTheme.colors.primary
        else -> BORDER_COLOR.current
    }
    Box(
        modifier = Modifier
            .background(MaterialTheme.colors.surface, MaterialTheme.shapes.small)
            .border(1.dp, borderColor, MaterialTheme.shapes.small)
            .padding(horizontal = 1.unit, vertical = 0.5.unit),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The placeholder and the inner text share the Box at CenterStart. The placeholder is
        // drawn first, so the text field lies on top of it.
        if (isEmpty && placeholder != null) {
            Text(placeholder, color = INPUT_PLACEHOLDER_COLOR.current, style = MaterialTheme.typography.body1, maxLines = 1)
        }
        // innerTextField must be called exactly once here, or the editable text is not shown.
        innerTextField()
    }
}
