/*
 * Shows one description entry wrapping the row content, driven by a disk-usage state; when that
 * state reports zero or negative old-build bytes, nothing is drawn.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.DiskUsage

import compose.components.form.DescriptionEntry

import jewel.unit

import org.xnap.commons.i18n.I18n

/**
 * Reading diskUsage.value during composition makes this recompose whenever the state changes, so
 * the entry appears or disappears as the byte count crosses zero.
 */
@Composable
internal fun ColumnScope.ToolsSectionContent(
  diskUsage: State<DiskUsage>,
  i18n: I18n,
  applicationManager: ApplicationManager,
) {
  // Don't show the entry if no old builds found.
  if (diskUsage.value.oldBuildsBytes <= 0) return

  DescriptionEntry(contentPadding = PaddingValues(top = 0.5.unit)) {
    // Passes the State itself rather than its value, so the row can read updates on its own.
    ToolsSectionRowContent(i18n, applicationManager, diskUsage)
  }
}
