/*
 * Derives the dark-theme flag from the user's theme setting, using the last system dark-mode
 * report when the setting is System. Construction evaluates the current settings, then a coroutine
 * launched on settingsManager re-evaluates on each settings emission, and the native callback also
 * re-evaluates. The signal fires only when the flag actually changes.
 */
package com.jetbrains.toolbox

import androidx.compose.runtime.mutableStateOf
import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.interop.ThemeCallback
import kotlinx.coroutines.launch

class ThemeManagerImpl(private val settingsManager: SettingsManager) : ThemeManager {
    private val darkThemeState = mutableStateOf(false)

    /**
     * Stays false until the native callback reports, so System starts light.
     */
    private var systemIsDark = false

    override val isDarkTheme: Boolean
        get() = darkThemeState.value

    override val onThemeUpdateRequest = Signal<Unit>()

    private fun setDarkTheme(isDark: Boolean) {
        if (darkThemeState.value != isDark) {
            darkThemeState.value = isDark
            onThemeUpdateRequest.emit()
        }
    }

    init {
        evaluateTheme(settingsManager.settings.value.ui.theme)

        settingsManager.launch {
            settingsManager.settings.collect {
                evaluateTheme(it.ui.theme)
            }
        }
    }

    internal fun evaluateTheme(userSelectedTheme: Theme) {
        setDarkTheme(
            when (userSelectedTheme) {
                Theme.Light -> false
                Theme.Dark -> true
                Theme.System -> systemIsDark
            },
        )
    }

    override val nativeThemeCallback: ThemeCallback =
        ThemeCallback { isDark ->
            systemIsDark = isDark

            // Re-reads the current setting, so a system report changes the flag only under System.
            evaluateTheme(settingsManager.settings.value.ui.theme)
        }
}
