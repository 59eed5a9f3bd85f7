/*
 * Lays out the shell-script options as a row of script content above a description column. Both
 * parts come from builders that return a function, which is then applied to the Row or Column
 * scope as its receiver.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import org.xnap.commons.i18n.I18n

/**
 * The tool's shell script: its name while shell scripts are [enabled], and the link to the shell scripts settings.
 */
@Composable
internal fun ShellScriptsOptions(
    enabled: Boolean,
    model: ApplicationManagerModelLocalEntryModel,
    i18n: I18n,
    settings: SelfSettings,
    applicationManager: ApplicationManager,
) {
    val statisticsManager = LocalStatisticsManager.current
    // The State always holds the newest settings, so code that captured it earlier reads current
    // values after recomposition instead of the settings from the first composition.
    val settingsState = rememberUpdatedState(settings)
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The builder's result is invoked with the RowScope receiver, so its content is laid
            // out inside this row.
            ShellScriptRowContent(enabled, model, i18n, settingsState, applicationManager)(this)
        }
        ShellScriptDescriptionColumn(enabled, i18n, statisticsManager)(this)
    }
}
