/*
 * Renders the composable view for the current navigation screen. It reads the screen, the tool
 * model and the update info through Compose State, so the body recomposes when any of them
 * changes. Screens that name a tool look it up in one of the model's lists, by application type
 * and, for installed tools, by channel. When no entry matches, nothing is drawn. What's-new
 * screens with no content call the navigator's back() instead of rendering, and any other screen
 * type renders nothing.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo
import compose.views.EndUserAgreement
import compose.views.KitchenSink
import compose.views.LeftoverIDEDirectories
import compose.views.LicenseAgreement
import compose.views.ModalAction
import compose.views.Onboarding
import compose.views.ProposeEnterpriseConfig
import compose.views.ProposeInstall
import compose.views.ServiceOverview
import compose.views.WhatsNewInCurrentApp
import compose.views.WhatsNewInLatestApp
import compose.views.settings.Settings
import compose.views.TestWhatsNew
import compose.views.tools.available.Overview
import compose.views.tools.installed.OtherVersions
import navigation.Screen
import views.Main
import views.ThirdParty

internal class ScreenContent(
  private val current: State<Screen?>,
  private val toolboxWindow: ToolboxWindow,
  private val modelState: State<ModelJson>,
  private val updateState: State<UpdateInfo?>,

  ) {
  @Composable
  operator fun invoke() {
    // Binding the value once lets each branch smart-cast it and read that Screen subtype's fields,
    // which a repeated read of current.value would not allow.
    when (val currentValue = current.value) {
      is Screen.Main -> {
        Main(modelState.value, updateState.value)
      }
      is Screen.Settings -> {
        Settings(updateState.value, currentValue.selectedTab, currentValue.scrollToField, currentValue.navigateBackOnLogin)
      }
      is Screen.TestWhatsNew -> {
        TestWhatsNew()
      }
      is Screen.ThirdParty -> ThirdParty()
      is Screen.InstalledToolSettings -> {
        // Tools installed via a link are searched in auto and the rest in local. For example,
        // installedViaLink false with application X and channel C takes the first local entry
        // whose applicationType is X and whose channelId is C.
        val tool = if (currentValue.installedViaLink) {
          modelState.value.auto
        } else {
          modelState.value.local
        }.find {
          it.feedItem.applicationType == currentValue.idAndChannel.applicationId
          &&
          it.channelId == currentValue.idAndChannel.channelId
        }

        if (tool != null) compose.views.tools.installed.Settings(tool)
      }
      is Screen.AvailableTool -> {
        // Available tools match on applicationType alone, so the first remote entry with that id
        // is shown.
        val tool = modelState.value.remote.find { it.feedItem.applicationType == currentValue.applicationId }
        if (tool != null) Overview(tool)
      }
      is Screen.ToolVersions -> {
        val tool = modelState.value.remote.find { it.feedItem.applicationType == currentValue.applicationId }
        if (tool != null) OtherVersions(tool)
      }
      is Screen.EndUserAgreement -> EndUserAgreement()
      is Screen.KitchenSink -> KitchenSink()
      is Screen.ServiceOverview -> {
        // Services come from the LocalServiceManager composition local, and only the id of a
        // service that exists is passed on.
        val service = LocalServiceManager.current.services.find { it.id == currentValue.serviceId }
        if (service != null) ServiceOverview(service.id)
      }
      is Screen.WhatsNewInInstalledTool -> {
        // Detected tools are always searched in manual, whatever installedViaLink says. Otherwise
        // the same auto/local split as for installed-tool settings applies.
        val tool = if (currentValue.isDetected) {
          modelState.value.manual
        } else {
          if (currentValue.installedViaLink) {
            modelState.value.auto
          } else {
            modelState.value.local
          }
        }.find {
          it.feedItem.applicationType == currentValue.applicationIdAndChannel.applicationId
            && it.channelId == currentValue.applicationIdAndChannel.channelId
        }

        // The view gets the screen's own fields, and the lookup only decides whether it appears.
        if (tool != null) compose.views.tools.installed.WhatsNew(currentValue.toolVersion, currentValue.applicationIdAndChannel, currentValue.isDetected, currentValue.installedViaLink)
      }
      is Screen.WhatsNewInAvailableTool -> {
        // back() is called from composition, so it runs each time this branch composes.
        if (currentValue.toolVersion.whatsNew == null) {
          toolboxWindow.navigator.back()
        } else {
          compose.views.tools.available.WhatsNew(currentValue.toolVersion, currentValue.applicationId)
        }
      }
      is Screen.WhatsNewInApp -> {
        // This checks the screen's own updateInfo, not updateState, before showing the latest
        // app's notes.
        if (currentValue.updateInfo.whats_new == null) {
          toolboxWindow.navigator.back()
        } else {
          WhatsNewInLatestApp()
        }
      }
      is Screen.WhatsNewInCurrentApp -> {
        // A local val lets the null check smart-cast whatsNew for the view argument.
        val whatsNew = currentValue.currentFeedItem.whatsNew
        if (whatsNew == null) {
          toolboxWindow.navigator.back()
        } else {
          WhatsNewInCurrentApp(whatsNew)
        }
      }
      is Screen.LeftoverIDEDirectories -> {
        LeftoverIDEDirectories()
      }
      is Screen.LicenseAgreement -> {
        LicenseAgreement(currentValue.toolAndItem)
      }
      is Screen.ProposeInstall -> {
        ProposeInstall(currentValue.feedItem)
      }
      is Screen.ProposeEnterpriseConfig -> {
        ProposeEnterpriseConfig(currentValue.machineConfig)
      }
      is Screen.ModalAction -> {
        ModalAction(currentValue.message)
      }
      is Screen.Onboarding -> {
        Onboarding()
      }
      else -> {

      }
    }
  }
}
