/*
 * Sets up the composition locals that the window's UI reads, then renders the scaffold inside
 * them. It provides the Compose window, the navigator and each manager taken from the toolbox
 * window, along with the current translations and an override for minimum touch-target
 * enforcement. Everything composed under ScaffoldContent resolves these locals from this one
 * provider.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.State
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo
import navigation.LocalNavigator
import org.xnap.commons.i18n.I18n

internal class LocalProvidersContent(
  private val composeApplicationWindow: ToolboxWindow.ComposeApplicationWindow,
  private val toolboxWindow: ToolboxWindow,
  private val uii18nState: State<I18n>,
  private val scaffoldState: ScaffoldState,
  private val modelState: State<ModelJson>,
  private val updateState: State<UpdateInfo?>,
) {
  /**
   * Opt-in is needed because LocalMinimumInteractiveComponentEnforcement is experimental Material
   * API. Providing false for it stops Material components below from growing to the enlarged
   * minimum interactive size.
   */
  @OptIn(ExperimentalMaterialApi::class)
  @Composable
  operator fun invoke() {
    // Values are read when this composable runs, and LocalI18n receives uii18nState.value. When
    // that state changes, this recomposes and provides the new I18n to the whole subtree.
    // ScaffoldContent is created inside content so that it, and everything it draws, sees all of
    // these locals.
    CompositionLocalProvider(
      values = *arrayOf<ProvidedValue<*>>(
        LocalApplicationWindow.provides(composeApplicationWindow),
        LocalNavigator.provides(toolboxWindow.navigator),
        LocalApplicationManager.provides(toolboxWindow.applicationManager),
        LocalProjectsManager.provides(toolboxWindow.projectsManager),
        LocalAccountManager.provides(toolboxWindow.accountManager),
        LocalOsIntegration.provides(toolboxWindow.osIntegrationManager),
        LocalSettingsManager.provides(toolboxWindow.settingsManager),
        LocalStorageManager.provides(toolboxWindow.storageManager),
        LocalUpdateManager.provides(toolboxWindow.updateManager),
        LocalDiskUsage.provides(toolboxWindow.diskUsage),
        LocalFeedjetManager.provides(toolboxWindow.feedjetManager),
        LocalThemeManager.provides(toolboxWindow.themeManager),
        LocalI18n.provides(uii18nState.value),
        LocalSnackbarManager.provides(toolboxWindow.snackbarManager),
        LocalExternalResourceLoader.provides(toolboxWindow.resourceLoader),
        LocalStatisticsManager.provides(toolboxWindow.statisticsManager),
        LocalEnterpriseConfigManager.provides(toolboxWindow.enterpriseConfigManager),
        LocalEnterpriseInviteManager.provides(toolboxWindow.enterpriseInviteManager),
        LocalMinimumInteractiveComponentEnforcement.provides(false),
        LocalServiceManager.provides(toolboxWindow.serviceManager),
        LocalEndUserAgreementManager.provides(toolboxWindow.endUserAgreementManager),
        LocalOnboardingManager.provides(toolboxWindow.onboardingManager)
      ), content = {
        ScaffoldContent(scaffoldState, toolboxWindow, modelState, updateState)()
      }
    )
  }
}
