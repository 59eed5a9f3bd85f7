/*
 * Composes the proxy configuration URL form row: a Field whose content is a newly built
 * ProxyUrlInput sharing this class's localisation, settings state and settings manager.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.components.form.Field
import org.xnap.commons.i18n.I18n

class ProxyUrlField(
    private val i18n: I18n,
    private val settingsState: State<SelfSettings>,
    private val settingsManager: SettingsManager
) {
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope
    ) {
        // The content lambda's receiver is passed to the input's invoke, which takes it as a
        // RowScope.
        Field(
            content = {
                ProxyUrlInput(
                    i18n,
                    settingsState,
                    settingsManager
                )(this)
            }
        )
    }
}
