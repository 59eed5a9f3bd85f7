/*
 * Handles a click on laid-out text. Once a layout result exists, it finds the annotation tagged
 * URL_TAG at the clicked offset and asks the OS integration to open that annotation's value as a
 * URL. A click before layout, or one that is not on such an annotation, does nothing.
 */
package compose.jewel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import com.jetbrains.toolbox.OSIntegrationManager
import compose.components.getAnnotationAtOffset

internal class LinkClickHandler(
    private val layoutResult: MutableState<TextLayoutResult?>,
    private val text: AnnotatedString,
    private val osIntegration: OSIntegrationManager,
    ) : (Offset) -> Unit {
    override fun invoke(pos: Offset) {
        val layout: TextLayoutResult? = layoutResult.value
        if (layout != null) {
            text.getAnnotationAtOffset(layout, pos, URL_TAG)
                ?.let { range ->
                    osIntegration.openUrl(range.item)
                }
        }
    }
}
