/*
 * Renders a text field for a tool's custom name and saves every edit to that tool's channel
 * settings in a coroutine launched on the application manager, so the field's display never waits
 * for the save to finish.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings
import jewel.Input
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

@Composable
fun RowScope.CustomNameInput(
  tool: ApplicationManagerModelLocalEntryModel,
  i18n: I18n,
  applicationManager: ApplicationManager
) {
  val settings = tool.settings
  // the typed text shows at once; the saved name comes back later
  var text by remember(tool.channelId) { mutableStateOf(settings?.customName ?: "") }
  Input(
    value = text,
    onValueChange = { strValue ->
      text = strValue
      val customName = if (strValue.isBlank()) null else strValue
      applicationManager.launch {
        applicationManager.saveChannelSettings(
          toolType = tool.feedItem.applicationType,
          channelId = tool.channelId,
          settings = tool.settings?.copy(
            customName = customName
          ) ?: ChannelSettings(customName = customName)
        )
      }
    },
    placeholder = i18n.tr(strings[0])
  )
}

private val strings = arrayOf("1L1TN\u000cS0AB\u001dYK\u001bY@O\u001eVf1eEiE")
