/*
 * Composes the settings screen from the account card, an enterprise account card when one is
 * active, and the appearance, tools, proxy and, when enabled, internal sections. The tools and
 * proxy expansion flags live in mutable states the caller passes in, which this class toggles and
 * reports to statistics on expansion.
 */
package compose.views.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.enterprise
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSection
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.decorations.land
import compose.views.settings.components.AccountCard
import compose.views.settings.components.AppearanceBehaviorSection
import compose.views.settings.components.EnterpriseAccountCard
import compose.views.settings.components.InternalSection
import compose.views.settings.components.ProxySection
import compose.views.settings.components.ToolsSection

internal class SettingsContent(private val revealAccountField: Boolean, private val loginCanceledState: MutableState<Boolean>, private val accountManager: AccountManager, private val updates: UpdateInfo, private val revealShellScriptsField: Boolean, private val revealProxyField: Boolean, private val statisticsManager: StatisticsManager, private val toolsExpandedState: MutableState<Boolean>, private val proxyExpandedState: MutableState<Boolean>) {

  @Composable
  operator fun invoke() {
    AccountCard(Modifier.land(revealAccountField)) {
      // Raising this shared flag makes LoginCompletionCollector skip its automatic back navigation
      // on a later login.
      loginCanceledState.value = true
    }
    // Read as Compose state, so the screen recomposes when the active enterprise account appears
    // or goes away; null shows no enterprise card.
    val enterpriseAccount = accountManager.enterprise.activeAccount.collectAsState().value
    if (enterpriseAccount != null) {
      AccountDelimiter()
      EnterpriseAccountCard(enterpriseAccount)
    }
    // This delimiter always precedes the appearance section, so with an enterprise account two
    // delimiters are drawn.
    AccountDelimiter()
    AppearanceBehaviorSection(updates)
    ToolsSection({
      // Only expanding the section is reported
      if (!toolsExpandedState.value) {
        statisticsManager.event(Counters.UI.SelfSettings, EventAction.expandSection + EventGenerator.mouse + EventSection.tools)
      }
      // The check above reads the state before this flip; flipping first would report collapses
      // instead of expansions.
      toolsExpandedState.value = !toolsExpandedState.value
    }, Modifier.land(revealShellScriptsField), toolsExpandedState.value)
    ProxySection({
      if (!proxyExpandedState.value) {
        statisticsManager.event(Counters.UI.SelfSettings, EventAction.expandSection + EventGenerator.mouse + EventSection.proxy)
      }
      proxyExpandedState.value = !proxyExpandedState.value
    }, Modifier.land(revealProxyField), proxyExpandedState.value)
    // Re-evaluated on each settings emission, so the internal section appears or vanishes when the
    // internal flag changes.
    if (LocalSettingsManager.current.settings.collectAsState().value.internal.enabled) {
      InternalSection()
    }
  }
}
