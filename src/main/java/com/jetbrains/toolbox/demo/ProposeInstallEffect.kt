/*
 * Subscribes to install proposals from the feed manager and, for each feed item delivered, opens
 * the propose-install screen once the current screen permits leaving it.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope

import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.datamodel.RemoteFeedItem

import kotlinx.coroutines.flow.first
import navigation.Screen

class ProposeInstallEffect(private val window: ToolboxWindow) :
    (DisposableEffectScope) -> Subscription<RemoteFeedItem> {
    override fun invoke(scope: DisposableEffectScope): Subscription<RemoteFeedItem> {
        // The handler suspends on the navigator's current-screen flow until a screen with
        // allowNavigation set is current, and only then navigates.
        return window.feedjetManager.proposeInstallItem.invoke { item ->
            // the onboarding and the agreement keep the window until they are done
            window.navigator.current.first { it.allowNavigation }
            window.navigator.navigate(Screen.ProposeInstall(item))
        }
    }
}
