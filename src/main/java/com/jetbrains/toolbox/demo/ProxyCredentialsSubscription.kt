/*
 * Registers a handler with the window's settings manager so that each proxy-credentials request
 * launches proxyCredentialsRequest in the window's coroutine scope, and returns the resulting
 * subscription.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import kotlinx.coroutines.launch

internal class ProxyCredentialsSubscription (
  private val toolboxWindow: ToolboxWindow
) : (DisposableEffectScope) -> Subscription<String> {


  override fun invoke(scope: DisposableEffectScope): Subscription<String> {
    return toolboxWindow.settingsManager.onProxyCredentialsRequired {
      toolboxWindow.launch { proxyCredentialsRequest(toolboxWindow, it) }
    }
  }
}
