/*
 * Action that navigates to the KitchenSink screen each time it is invoked, holding no other state.
 */
package com.jetbrains.toolbox.demo

import compose.navigation.Navigator
import navigation.Screen

internal class ApplicationShortcutsKitchenSink(
    private val navigator: Navigator,
) : () -> Unit {
    override fun invoke() {
        navigator.navigate(Screen.KitchenSink)
    }
}
