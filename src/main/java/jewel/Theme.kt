/*
 * Defines the jewel light and dark colour sets, the typography and the shapes. JewelTheme installs
 * one colour set with these into MaterialTheme, and also sets the default content colour and
 * ripple for everything inside it.
 */
package jewel

import androidx.compose.material.Colors
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RippleConfiguration
import androidx.compose.material.Shapes
import androidx.compose.material.Typography
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Colors of the light theme.
 */
val lightTheme: Colors = lightColors(
    primary = Color(0xFF087CFA),
    primaryVariant = Color(0xFF0A5FC2),
    secondary = Color(0xFF2470C8),
    secondaryVariant = Color(0xFF1264CC),
    background = Color(0xFFF7F8FA),
    surface = Color.White,
    error = Color(0xFFDB3B4B),
    onPrimary = Color.White,
    onSecondary = Color.White,
    onBackground = Color(0xFF19191C),
    onSurface = Color(0xFF19191C),
    onError = Color(0xFFC7222D),
)

/**
 * Colors of the dark theme.
 */
val darkTheme: Colors = darkColors(
    primary = Color(0xFF3574F0),
    primaryVariant = Color(0xFF2E5FC2),
    secondary = Color(0xFF589DF6),
    secondaryVariant = Color(0xFF7CBAF7),
    background = Color(0xFF27282C),
    surface = Color(0xFF27282C),
    error = Color(0xFFE55765),
    onPrimary = Color.White,
    onSecondary = Color.White,
    onBackground = Color(0xFFDFE1E5),
    onSurface = Color(0xFFDFE1E5),
    onError = Color(0xFFFF7E87),
)

/**
 * Body text is 13sp and secondary body text 12sp, both with a 16sp line height; headings step down
 * from 24sp to 13sp.
 */
private val JewelTypography = Typography(
    h1 = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.SemiBold),
    h2 = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold),
    h3 = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold),
    h4 = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold),
    h5 = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold),
    h6 = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.SemiBold),
    subtitle1 = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Medium),
    subtitle2 = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium),
    body1 = TextStyle(fontSize = 13.sp, lineHeight = 16.sp),
    body2 = TextStyle(fontSize = 12.sp, lineHeight = 16.sp),
    button = TextStyle(fontSize = 13.sp),
    caption = TextStyle(fontSize = 11.sp),
    overline = TextStyle(fontSize = 10.sp),
)

/**
 * Small and medium components share a 0.5-unit corner radius; large ones use 1 unit.
 */
private val JewelShapes = Shapes(
    small = RoundedCornerShape(0.5.unit),
    medium = RoundedCornerShape(0.5.unit),
    large = RoundedCornerShape(1.unit),
)

/**
 * Smallest body text, e.g. for the footers of a screen.
 */
val Typography.body3: TextStyle
    get() = caption.copy(lineHeight = 14.sp)

/**
 * Title of a dialog.
 */
val Typography.dialogTitle: TextStyle
    get() = h5

/**
 * Text of a dialog.
 */
val Typography.dialogText: TextStyle
    get() = body1

/**
 * Applies the jewel colors ([darkTheme] when [isDark], else [lightTheme]), typography and shapes to [content],
 * whose text and icons take the theme's foreground color.
 */
@Composable
fun JewelTheme(isDark: Boolean, content: @Composable () -> Unit) {
    // The colour set is chosen only from isDark.
    val colors = if (isDark) darkTheme else lightTheme
    MaterialTheme(
        colors = colors,
        typography = JewelTypography,
        shapes = JewelShapes,
    ) {
        // Content that is not inside a Surface takes onBackground as its content colour, so text
        // and icons match the theme background. Ripples take their colour and alpha from
        // JewelRippleTheme.
        CompositionLocalProvider(
            LocalContentColor provides colors.onBackground,
            LocalRippleConfiguration provides RippleConfiguration(
                JewelRippleTheme.defaultColor(),
                JewelRippleTheme.rippleAlpha()
            ),
            content = content
        )
    }
}
