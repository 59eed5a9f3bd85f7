package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import jewel.getDialogText
import jewel.getUnit
import unnamed.CALLOUT_BACKGROUND
import unnamed.CALLOUT_TEXT_COLOR

/**
 * Minimum width and height of a callout.
 */
@Suppress("MagicNumber")
internal val DefaultPaddedArrowWidth = 16.dp

/**
 * Renders the inner content of a callout with the dialog text style and the callout colours,
 * on a rounded background.
 *
 * Size is constrained between [DefaultPaddedArrowWidth] (as a square) and a maximum width of 280 dp.
 *
 * @param content The custom content to render.
 */
@Composable
private fun CalloutContent(content: @Composable () -> Unit) {
    CompositionLocalProvider(
        LocalTextStyle provides getDialogText(MaterialTheme.typography),
        LocalContentColor provides CALLOUT_TEXT_COLOR.current,
        LocalContentAlpha provides CALLOUT_TEXT_COLOR.current.alpha
    ) {
        Box(
            Modifier
                .background(CALLOUT_BACKGROUND.current, RoundedCornerShape(getUnit(0.5)))
                .sizeIn(
                    minWidth = DefaultPaddedArrowWidth,
                    minHeight = DefaultPaddedArrowWidth,
                    maxWidth = 280.dp
                )
                .padding(getUnit(2)),
            contentAlignment = Alignment.TopStart
        ) {
            content()
        }
    }
}
