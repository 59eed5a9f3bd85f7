/*
 * Navigates once to the requested start screen, doing nothing when that screen is Main or is
 * already current.
 */
package com.jetbrains.toolbox.demo

import kotlinx.coroutines.CoroutineScope

import navigation.Screen

class StartScreenEffect(private val startScreen: Screen, private val window: ToolboxWindow) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (startScreen != Screen.Main && window.navigator.current.value != startScreen) {
            window.navigator.navigate(startScreen)
        }
    }
}
