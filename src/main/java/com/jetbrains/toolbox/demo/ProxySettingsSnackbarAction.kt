/*
 * Shows an edit-proxy snackbar for a proxy URL and acts on its result. proxyCredentialsRequest
 * first waits until the snackbar manager is connected, then runs ProxySettingsSnackbarAction in a
 * new coroutine scope. That action either disables the proxy in the settings or opens Settings
 * scrolled to the proxy field.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.datamodel.ProxySettings
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.views.settings.SettingsFields
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update
import navigation.Screen

internal class ProxySettingsSnackbarAction(
    private val window: ToolboxWindow,
    private val proxyUrl: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val actionPerformed = window.snackbarManager.showSnackbar(SnackbarInfo.editProxySettings(proxyUrl))
        // Only a result of exactly true disables the proxy, and any other result opens the
        // settings screen.
        if (actionPerformed == true) {
            window.settingsManager.settings.update {
                it.copy(proxy = it.proxy.copy(enabled = false))
            }
        } else {
            window.navigator.navigate(Screen.Settings(scrollToField = SettingsFields.Proxy))
        }

    }

}

// Asks for the proxy's credentials: the snackbar offers to open the proxy settings for [proxyUrl]
internal suspend fun proxyCredentialsRequest(window: ToolboxWindow, proxyUrl: String) {
    window.snackbarManager.awaitConnected()
    coroutineScope { ProxySettingsSnackbarAction(window, proxyUrl).invoke(this) }
}
