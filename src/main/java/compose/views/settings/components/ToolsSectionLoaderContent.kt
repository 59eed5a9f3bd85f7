/*
 * Returns an animated-visibility composable that shows a Loader around the section's translated
 * secondary text.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import compose.components.Loader
import org.xnap.commons.i18n.I18n

internal fun ToolsSectionLoaderContent(i18n: I18n): @Composable AnimatedVisibilityScope.() -> Unit = {
    Loader(
        content = ToolsSectionSecondaryText(i18n)
    )
}
