/*
 * Subscribes to license-agreement requests from the application manager and, for each tool and
 * item delivered, opens the license agreement screen, returning that subscription to the caller.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope

import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.ToolAndItem

import navigation.Screen

class LicenseAgreementEffect(private val window: ToolboxWindow) :
    (DisposableEffectScope) -> Subscription<ToolAndItem> {
    override fun invoke(scope: DisposableEffectScope): Subscription<ToolAndItem> {
        return window.applicationManager.askToAcceptLicenseAgreement.invoke { toolAndItem ->
            window.navigator.navigate(Screen.LicenseAgreement(toolAndItem))
        }
    }
}
