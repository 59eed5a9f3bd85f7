package com.jetbrains.toolbox.demo

import androidx.compose.material.LocalMinimumTouchTargetEnforcement
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambda
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo
import navigation.localNavigator
import org.xnap.commons.i18n.I18n

private class LocalProvidersContent(
  private val composeApplicationWindow: ToolboxWindow.ComposeApplicationWindow,
  private val toolboxWindow: ToolboxWindow,
  private val uii18nState: State<I18n>,
  private val scaffoldState: ScaffoldState,
  private val modelState: State<ModelJson>,
  private val updateState: State<UpdateInfo>,
) : (Composer?, Int) -> Unit {
  @Composable
  override fun invoke(composer: Composer?, changed: Int) {
    val flowFlag = primaryFlowFlag()
    if (((changed and 0xB) xor 2) == 0 && composer!!.skipping) {
      composer.skipToGroupEnd()
      return
    }
    CompositionLocalProvider(
      values = *arrayOf<ProvidedValue<*>>(
        localApplicationWindow.provides(composeApplicationWindow),
        localNavigator.provides(toolboxWindow.navigator),
        localApplicationManager.provides(toolboxWindow.applicationManager),
        localProjectsManager.provides(toolboxWindow.projectsManager),
        localAccountManager.provides(toolboxWindow.accountManager),
        localOsIntegration.provides(toolboxWindow.osIntegrationManager),
        localSettingsManager.provides(toolboxWindow.settingsManager),
        localStorageManager.provides(toolboxWindow.storageManager),
        localUpdateManager.provides(toolboxWindow.updateManager),
        localDiskUsage.provides(toolboxWindow.diskUsage),
        localFeedjetManager.provides(toolboxWindow.feedjetManager),
        localThemeManager.provides(toolboxWindow.themeManager),
        localI18n.provides(uii18nState.value),
        localSnackbarManager.provides(toolboxWindow.snackbarManager),
        localExternalResourceLoader.provides(toolboxWindow.resourceLoader),
        localStatisticsManager.provides(toolboxWindow.statisticsManager),
        localEnterpriseConfigManager.provides(toolboxWindow.enterpriseConfigManager),
        localEnterpriseInviteManager.provides(toolboxWindow.enterpriseInviteManager),
        LocalMinimumTouchTargetEnforcement.provides(false),
        localServiceManager.provides(toolboxWindow.serviceManager),
        localEndUserAgreementManager.provides(toolboxWindow.endUserAgreementManager),
        localOnboardingManager.provides(toolboxWindow.onboardingManager)
      ), content = composableLambda(
        composer = composer!!,
        key = -819912492,
        tracked = true,
        block = ScaffoldContent(scaffoldState, toolboxWindow, modelState, updateState)
      )
    )
    // A set flag also ends the group after composing.
    if (flowFlag) {
      composer!!.skipToGroupEnd()
    }
  }
}
