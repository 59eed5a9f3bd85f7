/*
 * Navigates the window to a ModalAction screen that carries each progress message it receives.
 */
package com.jetbrains.toolbox.demo

import navigation.Screen

internal class ModalActionCollector(
    private val window: ToolboxWindow
) : suspend (String) -> Unit {

    override suspend operator fun invoke(message: String) {
        window.navigator.navigate(Screen.ModalAction(message))
    }
}
