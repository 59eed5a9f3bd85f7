/*
 * Buttons for the jewel UI with flat elevation and a hand cursor while enabled, wrapping Material
 * buttons. Button chooses a filled, text or outlined Material button from its flags, and always
 * shows a single text label. ButtonWithContent takes arbitrary row content and draws a filled
 * Material button with outlined-style colours and border.
 */
package jewel

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import compose.jewel.cursor

/**
 * The default inner padding for both buttons, with horizontal space only.
 */
public val ButtonPaddingValues: PaddingValues = PaddingValues(
  horizontal = 2.unit,
  vertical = 0.unit,
)

/**
 * Flag priority is primary, then text, then outlined. danger only changes the text and outlined
 * variants, and only when colors is null. The default elevation is zero in all five states, so
 * buttons never cast a shadow.
 */
@Composable
public fun Button(
  textContent: String,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  shape: CornerBasedShape = MaterialTheme.shapes.small,
  minHeight: Dp = 3.unit,
  contentPadding: PaddingValues = ButtonPaddingValues,
  contentStyle: TextStyle = MaterialTheme.typography.body2,
  elevation: ButtonElevation? = ButtonDefaults.elevation(0.dp, 0.dp, 0.dp, 0.dp, 0.dp),
  enabled: Boolean = true,
  primary: Boolean = false,
  text: Boolean = false,
  danger: Boolean = false,
  colors: ButtonColors? = null,
) {
  // The hand cursor shows only while enabled; a disabled button keeps the default pointer.
  val buttonModifier = modifier
    .heightIn(min = minHeight)
    .pointerHoverIcon(
      if (enabled) {
        PointerIcon.Hand
      } else {
        PointerIcon.Default
      },
    )

  // When primary and text are both true, primary wins because it is checked first.
  when {
    primary -> {
      Button(
        onClick = onClick,
        modifier = buttonModifier,
        enabled = enabled,
        elevation = elevation,
        shape = shape,
        colors = colors ?: ButtonDefaults.buttonColors(),
        contentPadding = contentPadding,
        content = { LabelText(textContent, style = contentStyle) },
      )
    }

    text -> {
      TextButton(
        onClick = onClick,
        modifier = buttonModifier,
        enabled = enabled,
        elevation = elevation,
        shape = shape,
        colors = colors ?: when (danger) {
          // A danger text button uses the theme's onError as its content colour.
          true -> ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colors.onError)
          false -> ButtonDefaults.textButtonColors()
        },
        contentPadding = contentPadding,
        content = { LabelText(textContent, style = contentStyle) },
      )
    }

    else -> {
      OutlinedButton(
        onClick = onClick,
        modifier = buttonModifier,
        enabled = enabled,
        elevation = elevation,
        shape = shape,
        border = BorderStroke(
          width = 1.dp,
          color = when {
            // The border colour depends only on whether the theme is light, not on enabled or
            // danger.
            MaterialTheme.colors.isLight -> Color(0xFFB8D1E5)
            else -> Color(0xFF585D5E)
          },
        ),
        colors = colors ?: when (danger) {
          true -> ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colors.onError)
          // A plain outlined button takes onSurface as its content colour, not the Material
          // default.
          false -> ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colors.onSurface)
        },
        contentPadding = contentPadding,
        content = { LabelText(textContent, style = contentStyle) },
      )
    }
  }
}

/**
 * A Material Button with outlined colours and the same light/dark border as Button's outlined
 * variant, holding any row content. Its cursor is set by the cursor helper according to enabled.
 */
@Composable
public fun ButtonWithContent(
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  shape: CornerBasedShape = MaterialTheme.shapes.small,
  minHeight: Dp = 3.unit,
  contentPadding: PaddingValues = ButtonPaddingValues,
  elevation: ButtonElevation? = ButtonDefaults.elevation(0.dp, 0.dp, 0.dp, 0.dp, 0.dp),
  enabled: Boolean = true,
  colors: ButtonColors? = null,
  content: @Composable RowScope.() -> Unit,
) {
  // When colors is null, outlinedButtonColors with onSurface content is used, so it matches
  // Button's non-danger outlined look.
  Button(
    onClick = onClick,
    modifier = modifier
      .heightIn(min = minHeight)
      .cursor(PointerIcon.Hand, enabled),
    enabled = enabled,
    elevation = elevation,
    shape = shape,
    colors = colors ?: ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colors.onSurface),
    border = BorderStroke(
      width = 1.dp,
      color = when {
        MaterialTheme.colors.isLight -> Color(0xFFB8D1E5)
        else -> Color(0xFF585D5E)
      },
    ),
    contentPadding = contentPadding,
    content = content,
  )
}
