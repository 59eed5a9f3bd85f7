/*
 * Provides text and button pieces for the tools section: a truncation strategy interface with a
 * one-line ellipsis implementation, and a fallback button. The button runs the remove action and
 * stays disabled while removal is flagged as running.
 */
package compose.views.settings.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.text.style.TextOverflow

import com.jetbrains.toolbox.ApplicationDiskUsage

import jewel.ButtonWithContent

import org.xnap.commons.i18n.I18n

/** Shows a text that may not fit into its place. */
internal interface Truncator {
    @Composable
    fun Content(text: String)
}

/** Cuts the text at the end of its line and ends it with an ellipsis. */
internal class PlainTextTruncator : Truncator {
    @Composable
    override fun Content(text: String) {
        Text(text, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Leaves drawing to the given Truncator, so the strategy can change without touching callers.
 */
@Composable
internal fun Truncate(delegate: Truncator, text: String) {
    delegate.Content(text)
}

/** Shown while the disk usage is not known: the download cache can still be cleared. */
@Composable
internal fun Fallback(i18n: I18n, diskUsageManager: ApplicationDiskUsage) {
    // The flag is shared with the action, which can set it to disable the button. Keying remember
    // by the manager keeps one action per manager across recompositions.
    val removingState = remember { mutableStateOf(false) }
    ButtonWithContent(
        onClick = remember(diskUsageManager) { ToolsSectionRemoveAction(diskUsageManager, removingState) },
        enabled = !removingState.value,
        content = { ToolsSectionRemoveLabel(i18n)() }
    )
}
