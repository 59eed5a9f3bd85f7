/*
 * Builds the window's navigator, starting at the given screen and backed by the window's storage
 * manager. Before each navigation, ToolboxWindowContentSaveState is run with the window and the
 * saveable state registry. After a tab change, ToolboxWindowContentTabSelected is run. After each
 * navigation, the screen being left decides which close statistic is sent, always tagged with the
 * context's generator. Leaving any screen not matched below sends nothing.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.saveable.SaveableStateRegistry

import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction

import navigation.NavigatorImpl
import navigation.Screen

class NavigatorProvider(
    private val window: ToolboxWindow,
    private val startScreen: Screen,
    private val saveableStateRegistry: SaveableStateRegistry
) :
    Function0<NavigatorImpl> {
    override fun invoke(): NavigatorImpl {
        // A new navigator is built on every invoke, so a caller that needs one shared instance
        // must keep the result itself.
        return NavigatorImpl(
            initialScreen = startScreen,
            storageManager = window.storageManager,
            onBeforeNavigate = ToolboxWindowContentSaveState(window, saveableStateRegistry),
            onAfterTabChange = ToolboxWindowContentTabSelected(window),
            onAfterNavigate = { ctx ->
                //track statistics
                when (ctx.from) {
                    is Screen.Settings -> {
                        // Settings, tool settings, third-party and leftover-directory screens
                        // share one shape: a UI counter plus a map that joins the close action
                        // with the generator.
                        window.statisticsManager.event(
                            counter = Counters.UI.SelfSettings,
                            map = EventAction.close + ctx.generator
                        )
                    }

                    is Screen.InstalledToolSettings -> {
                        window.statisticsManager.event(
                            counter = Counters.UI.ToolSettings,
                            map = EventAction.close + ctx.generator
                        )
                    }

                    is Screen.WhatsNewInInstalledTool -> {
                        // What's-new screens report through whatsNew instead, with the version
                        // read from the screen being left; the when branch smart-casts ctx.from,
                        // which is what makes toolVersion reachable.
                        window.statisticsManager.whatsNew(
                            action = EventAction.close,
                            screen = ctx.generator,
                            versionId = ctx.from.toolVersion
                        )
                    }

                    is Screen.WhatsNewInAvailableTool -> {
                        window.statisticsManager.whatsNew(
                            action = EventAction.close,
                            screen = ctx.generator,
                            versionId = ctx.from.toolVersion
                        )
                    }

                    is Screen.WhatsNewInApp -> {
                        // For the app update screen the version comes from its update info rather
                        // than from a field of its own.
                        window.statisticsManager.whatsNew(
                            action = EventAction.close,
                            screen = ctx.generator,
                            versionId = ctx.from.updateInfo.version
                        )
                    }

                    is Screen.WhatsNewInCurrentApp -> {
                        // The current-app screen carries no version, so the running build's
                        // version is reported.
                        window.statisticsManager.whatsNew(
                            action = EventAction.close,
                            screen = ctx.generator,
                            versionId = Build.version
                        )
                    }

                    is Screen.ThirdParty -> {
                        window.statisticsManager.event(
                            counter = Counters.UI.ThirdPartySoftware,
                            map = EventAction.close + ctx.generator
                        )
                    }

                    is Screen.LeftoverIDEDirectories -> {
                        window.statisticsManager.event(
                            counter = Counters.UI.LeftoverIDEDirectories,
                            map = EventAction.close + ctx.generator
                        )
                    }

                    else -> {}
                }
            }
        )
    }
}
