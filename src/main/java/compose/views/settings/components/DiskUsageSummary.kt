/*
 * Shows a one-line disk usage summary that expands into a detailed view when clicked. Two
 * FadeInOut layers share one Box and one remembered expanded flag. The collapsed layer shows the
 * formatted direct and indirect sizes, or Fallback when no usage is known. Clicking it sets the
 * flag, which fades that layer out and fades in the expanded layer with a bold heading and
 * Fallback. Only the click changes the flag, so the view stays expanded until the content leaves
 * composition.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection

import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.humanFileSize
import com.jetbrains.toolbox.datamodel.DiskUsage

import compose.components.decorations.FadeInOut
import compose.components.form.Field
import compose.components.form.defaultFieldPaddings

import jewel.unit

import org.xnap.commons.i18n.I18n

/**
 * Holds the layout direction, translator, usage state and disk usage manager; invoke must be
 * called during composition.
 */
internal class DiskUsageSummary(
    private val layoutDirection: LayoutDirection,
    private val i18n: I18n,
    private val diskUsage: State<DiskUsage?>,
    private val diskUsageManager: ApplicationDiskUsage,
) {
    @Composable
    fun invoke(scope: AnimatedVisibilityScope) {
        // Horizontal padding follows the default field paddings for the given direction, while top
        // and bottom are cut to half a unit.
        Field(
            paddings = PaddingValues(
                start = defaultFieldPaddings.calculateStartPadding(layoutDirection),
                top = 0.5.unit,
                end = defaultFieldPaddings.calculateEndPadding(layoutDirection),
                bottom = 0.5.unit,
            )
        ) {
            // Remembered inside the Field content, so the flag starts collapsed again whenever
            // this content re-enters composition.
            val expanded = remember { mutableStateOf(false) }
            // A minimum height of 3 units keeps the row steady while one layer fades out and the
            // other fades in.
            Box(
                modifier = Modifier.heightIn(min = 3.unit),
                contentAlignment = Alignment.CenterStart,
            ) {
                FadeInOut(
                    visible = expanded.value,
                    content = {
                        Column {
                            Text(
                                text = AnnotatedString(i18n.tr("section.versions.disk.usage.expanded")),
                                fontWeight = FontWeight.Bold,
                            )
                            Fallback(i18n, diskUsageManager)
                        }
                    }
                )
                FadeInOut(
                    visible = !expanded.value,
                    content = {
                        Box(
                            modifier = Modifier.clickable(
                                onClick = { expanded.value = true }
                            )
                        ) {
                            val state = diskUsage

                            // A missing State and a State with no value yet both lead to Fallback,
                            // so the collapsed layer always draws something.
                            if (state != null) {
                                val diskUsage = state.value
                                if (diskUsage != null) {
                                    // The direct and indirect consumer sizes are formatted by
                                    // humanFileSize, placed into the translated format, and shown
                                    // through a plain-text truncator so the line fits the row.
                                    Truncate(
                                        delegate = PlainTextTruncator(),
                                        text = i18n.tr(
                                            "section.versions.disk.usage.format",
                                            humanFileSize(diskUsage.getDirectConsumerSize(), 1),
                                            humanFileSize(diskUsage.getIndirectConsumerSize(), 1),
                                        )
                                    )
                                } else {
                                    Fallback(i18n, diskUsageManager)
                                }
                            } else {
                                Fallback(i18n, diskUsageManager)
                            }
                        }
                    },
                )
            }
        }
    }
}
