/*
 * Subscribes a ModalActionCollector to the settings manager's onModalActionProgress and returns
 * that Subscription, so each progress message opens a ModalAction screen.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription

internal class ModalActionEffect(
    private val window: ToolboxWindow
) : (DisposableEffectScope) -> Subscription<String> {
    override fun invoke(scope: DisposableEffectScope): Subscription<String> {
        return window.settingsManager.onModalActionProgress.invoke(
            ModalActionCollector(window))
    }
}
