/*
 * Puts the label row content into a LabelEntry and runs it in the entry's scope.
 */
package compose.views.tools.installed.components

import androidx.compose.runtime.Composable
import compose.components.form.LabelEntry
import org.xnap.commons.i18n.I18n

@Composable
internal fun ConfigurationLabelEntry(i18n: I18n) {
    LabelEntry { LabelRowContent(i18n)(this) }
}
