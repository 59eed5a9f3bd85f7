package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope

import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.datamodel.RemoteFeedItem

import navigation.Screen

class ProposeInstallEffect(private val window: ToolboxWindow) :
    (DisposableEffectScope) -> Subscription<RemoteFeedItem> {
    override fun invoke(scope: DisposableEffectScope): Subscription<RemoteFeedItem> {
        return window.feedjetManager.proposeInstallItem.invoke { item ->
            window.navigator.navigate(Screen.ProposeInstall(item))
        }
    }
}
