/*
 * Composable content for an animated-visibility slot that shows a loader with a translated
 * secondary caption.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

import compose.components.Loader
import compose.components.decorations.SecondaryText

import org.xnap.commons.i18n.I18n

/**
 * Translation key looked up through i18n.tr for the loader caption.
 */
private const val LOADER_TEXT_KEY = ""

internal class ScopedLoaderContent(
    private val i18n: I18n,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Loader {
            SecondaryText(i18n.tr(LOADER_TEXT_KEY))
        }
    }
}
