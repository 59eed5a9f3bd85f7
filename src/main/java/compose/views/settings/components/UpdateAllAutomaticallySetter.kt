/*
 * Sets the flag through MutableStateFlow.update, which reapplies the copy if another writer
 * changed the settings meanwhile. The value is passed as the first parameter of the tools record's
 * copy.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings

import kotlinx.coroutines.flow.update

class UpdateAllAutomaticallySetter(
    private val settingsManager: SettingsManager,
) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        settingsManager.settings.update { s: SelfSettings ->
            s.copy(tools = s.tools.copy(enabled))
        }
    }

}
