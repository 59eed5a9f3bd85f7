package compose.jewel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import com.jetbrains.toolbox.OSIntegrationManager

private class LinkClickHandler(
    private val layoutResult: MutableState<TextLayoutResult?>,
    private val text: AnnotatedString,
    private val linkHandler: OSIntegrationManager,
    ) : (Offset) -> Unit {
    override fun invoke(pos: Offset) {
        val layout: TextLayoutResult? = layoutResult.value
        if (layout != null) {
            getAnnotationAtOffset(text, layout, pos)
                ?.let { range ->
                    linkHandler.openUrl(range.item as String)
                }
        }
    }
}
