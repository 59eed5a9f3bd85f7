/*
 * Shows one label whose text is the first entry of this file's string table, translated through
 * i18n.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Label
import org.xnap.commons.i18n.I18n

@Composable
fun RowScope.SettingsLabel(i18n: I18n) {
  Label(i18n.tr(strings[0]))
}


private val strings = arrayOf("0[1`\u001efn\u0011yUk\u000b'^u_fCu\\;C#}S#")
