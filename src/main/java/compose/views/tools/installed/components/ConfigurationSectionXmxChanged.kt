/*
 * Packages the same settings update as a (String) -> Unit callback: invoking it copies the tool's
 * settings model with the given string as the IntelliJ xmx and submits it to ApplicationManager on
 * a coroutine, returning without waiting for the save.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.IntelliJModel

import kotlinx.coroutines.launch

/**
 * Applies the given XMX value to the tool's IntelliJ settings.
 */
@Suppress("MaxLineLength")
private class ConfigurationSectionXmxChanged(
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val intellijSettings: IntelliJModel,
) : (String) -> Unit {

    /**
     * The value is stored exactly as given, without the digit check or the "m" suffix that the
     * row's input handler applies, so a caller wanting that format must pass, for example, "2048m"
     * itself.
     */
    override fun invoke(value: String) {
        applicationManager.launch {
            applicationManager.applySettingsModel(
                descriptorId = tool.feedItem.applicationType,
                channelId = tool.channelId,
                newModel = tool.settingsModel.copy(
                    intellij = intellijSettings.copy(
                        xmx = value,
                    )
                ),
            )
        }
    }
}
