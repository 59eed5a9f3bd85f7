/*
 * Subscribes a ModalFinishedCollector to onModalActionFinished and returns that Subscription, so
 * each finished modal action sends the window back one screen.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription

internal class ModalFinishedEffect(
    private val window: ToolboxWindow
) : (DisposableEffectScope) -> Subscription<Unit> {
    override fun invoke(scope: DisposableEffectScope): Subscription<Unit> {
        return window.settingsManager.onModalActionFinished.invoke(
            ModalFinishedCollector(window))
    }
}
