package jewel

import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.ripple.RippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/**
 * Ripple theme that takes its color from the local content color and picks the alpha
 * from the theme's lightness and the content color's luminance.
 */
@Immutable
object JewelRippleTheme : RippleTheme {
  @Composable
  override fun defaultColor(): Color =
    RippleTheme.defaultRippleColor(
      contentColor = LocalContentColor.current,
      lightTheme = MaterialTheme.colors.isLight
    )

  @Composable
  override fun rippleAlpha(): RippleAlpha =
    if (MaterialTheme.colors.isLight) {
      if (LocalContentColor.current.luminance() > 0.5) {
        LightThemeHighContrastRippleAlpha
      }
      else {
        LightThemeLowContrastRippleAlpha
      }
    }
    else {
      DarkThemeRippleAlpha
    }
}
