/*
 * Shows a link whose wording depends on whether shell scripts are enabled; clicking it records a
 * mouse-opened event on the self-settings counter and navigates to the Settings screen scrolled to
 * the shell scripts field.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.LinkButton
import compose.navigation.Navigator
import compose.views.settings.SettingsFields
import navigation.Screen
import navigation.LocalNavigator
import org.xnap.commons.i18n.I18n

@Composable
fun RowScope.ShellScriptLink(
  shellScriptEnabled: Boolean,
  i18n: I18n,
  statisticsManager: StatisticsManager,
) {
  val toolboxNavigator: Navigator = LocalNavigator.current
  // Enabled picks entry 1 of the string table and disabled picks entry 3; either is translated
  // through i18n.tr.
  val text = if (shellScriptEnabled) {
    i18n.tr(strings[1])
  } else {
    i18n.tr(strings[3])
  }

  LinkButton(
    text,
    onClick = {
      statisticsManager.event(Counters.UI.SelfSettings, EventAction.open + EventGenerator.mouse)
      toolboxNavigator.navigate(Screen.Settings(scrollToField = SettingsFields.ShellScripts))
    }
  )
}


private val strings = arrayOf("\u001b]%9eZQV,&%v]\\T*'&q\u0002WG!\"(4](", "\u0017sadmey~2NomlVh|v|Ie~w{+^ldaXkp|r", "\tm_P.\u000cl\$f(c", "\u0006|n_G%|0u).uc%fRKi\u0015|d?vG~S#\tnk~R")
