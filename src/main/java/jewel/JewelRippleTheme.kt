/*
 * Supplies ripple color and alpha for the Material theme. The color comes from the local content
 * color through RippleDefaults. The alpha is one of three fixed sets, chosen by the theme's
 * lightness and the content luminance.
 */
package jewel

import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.RippleDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/**
 * Ripple theme that takes its color from the local content color and picks the alpha
 * from the theme's lightness and the content color's luminance.
 */
@Immutable
object JewelRippleTheme {
  @Composable
  fun defaultColor(): Color =
    RippleDefaults.rippleColor(
      contentColor = LocalContentColor.current,
      lightTheme = MaterialTheme.colors.isLight
    )

  @Composable
  fun rippleAlpha(): RippleAlpha =
    if (MaterialTheme.colors.isLight) {
      // On a light theme, white content (luminance 1.0) takes the high-contrast set, and black
      // content (0.0) takes the low-contrast one.
      if (LocalContentColor.current.luminance() > 0.5) {
        LightThemeHighContrastRippleAlpha
      }
      else {
        LightThemeLowContrastRippleAlpha
      }
    }
    else {
      // Dark themes use one set whatever the content color is.
      DarkThemeRippleAlpha
    }
}

private val LightThemeHighContrastRippleAlpha = RippleAlpha(
  pressedAlpha = 0.24f,
  focusedAlpha = 0.24f,
  draggedAlpha = 0.16f,
  hoveredAlpha = 0.08f
)

private val LightThemeLowContrastRippleAlpha = RippleAlpha(
  pressedAlpha = 0.12f,
  focusedAlpha = 0.12f,
  draggedAlpha = 0.08f,
  hoveredAlpha = 0.04f
)

/**
 * Differs from the light low-contrast set only in its pressed alpha, 0.10 instead of 0.12.
 */
private val DarkThemeRippleAlpha = RippleAlpha(
  pressedAlpha = 0.10f,
  focusedAlpha = 0.12f,
  draggedAlpha = 0.08f,
  hoveredAlpha = 0.04f
)
