/*
 * Shows one running action as a row: its title, read from the observed state, inside a loader,
 * then a cancel link that fades in and out. Clicking the link calls the action's cancel method.
 */
package compose.views.tools.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ActionProgress
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.Loader
import compose.components.LinkButton
import compose.components.decorations.FadeInOut
import jewel.unit

/**
 * Shows the title of [progress] next to a loader, with a link that cancels it while it is cancelable.
 */
@Composable
fun InstallProgress(progress: ActionProgress) {
    val i18n = LocalI18n.current
    // Collecting the state flow makes the title and the link recompose whenever the action's state
    // changes.
    val progressState = progress.state.collectAsState()

    Row(
        modifier = Modifier.heightIn(min = 3.unit),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Loader() {
            Text(progressState.value.title)

            // The link stays visible only while the action is cancelable and has not yet been
            // canceled.
            FadeInOut(progressState.value.isCancelable && !progress.state.value.isCanceled) {
                Row(verticalAlignment = Alignment.Top) {
                    Spacer(modifier = Modifier.width(2.5.unit))
                    LinkButton(i18n.tr(InstallProgressLabels.labels[4]), { progress.cancel() })
                }
            }
        }
    }
}
