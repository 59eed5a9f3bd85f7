/*
 * Shows a project's description and, while the project is opening, cross-fades to a translated
 * hint taken from the file's text table.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.alpha
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.decorations.defaultTween

@Composable
internal fun ProjectDescription(text: String, opening: Boolean) {
    val i18n = LocalI18n.current
    // While opening, the description fades out and the hint fades in over it
    val textAlpha by animateFloatAsState(if (opening) 0F else 1F, defaultTween())
    val hintAlpha by animateFloatAsState(if (opening) 1F else 0F, defaultTween())
    // Both texts overlap at the top-start corner, and only alpha switches them, so the box keeps
    // one size during the fade.
    Box(contentAlignment = Alignment.TopStart) {
        Text(text, modifier = Modifier.alpha(textAlpha))
        // The hint is entry 28 of the table, translated on each composition.
        Text(i18n.tr(strings[28]), modifier = Modifier.alpha(hintAlpha))
    }
}

/**
 * Twenty-nine entries, each starting blank. Only index 28 is read in this file.
 */
private var strings: Array<String> = Array(29) { "" }
