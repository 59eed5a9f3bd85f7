/*
 * Renders the footer for a tool that has an update. While the model reports no progress, it shows
 * a primary update button and, for tools that are not detected, an optional skip button. Once
 * progress exists, those controls fade out and an install progress view fades in at the same spot.
 * Each button launches a coroutine on the application manager that first calls the caller's
 * callback and then issues the update or skip request for the tool's application type and channel.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.WhatsNewInToolLink
import compose.components.decorations.FadeInOut
import compose.views.tools.components.InstallProgress
import jewel.Button
import jewel.unit
import kotlinx.coroutines.launch

@Composable
fun ToolUpdateFooter(
    model: ApplicationManagerModelLocalEntryModel,
    displayWhatsNewLink: Boolean = true,
    showSkipButton: Boolean = true,
    onSkipping: () -> Unit = {},
    onUpdating: () -> Unit = {},
) {
    val applicationManager = LocalApplicationManager.current
    val i18n = LocalI18n.current

    // Whether this snapshot is null picks which of the two overlapping fades is visible, so both
    // switch together.
    val progress = model.progress

    Row(
        modifier = Modifier.fillMaxWidth().height(3.5.unit),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The box stacks both fades at its top-start corner, so the progress view takes the place
        // of the buttons.
        Box(contentAlignment = Alignment.TopStart) {
            FadeInOut(visible = progress == null) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    Button(i18n.tr(""),
                        {
                            applicationManager.launch {
                                onUpdating()
                                // Detected tools take the local update path and the others take
                                // the general one, both keyed by application type and channel.
                                if (model.isDetected) {
                                    applicationManager.updateLocalApplication(model.feedItem.applicationType, model.channelId)
                                } else {
                                    applicationManager.updateApplication(model.feedItem.applicationType, model.channelId)
                                }
                            }
                        },
                        primary = true
                    )
                    Spacer(modifier = Modifier.width(1.unit))
                    // Skip is offered only for tools that are not detected, and only when the
                    // caller allows it.
                    if (!model.isDetected && showSkipButton) {
                        Button(
                            i18n.tr(""),
                            {
                                applicationManager.launch {
                                    onSkipping()
                                    applicationManager.skipDefaultUpdateItem(model.feedItem.applicationType, model.channelId)
                                }
                            }
                        )
                    }
                }
            }
            FadeInOut(visible = progress != null) {
                // The visible flag doesn't make progress non-null inside this content, so let
                // supplies the value and renders nothing when it is null.
                progress?.let { InstallProgress(it) }
            }
        }
        if (displayWhatsNewLink) {
            // The weight claims the remaining width so the end arrangement pushes the link to the
            // right edge, with a 3-unit gap from the buttons.
            Row(
                modifier = Modifier.padding(start = 3.unit).weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                FadeInOut(visible = model.defaultUpdate?.whatsNew != null) {
                    WhatsNewInToolLink(tool = model, sourceForFUS = EventSource.toolSettings)
                }
            }
        }
    }
}
