/*
 * Logs the same SelfSettings open event as the other settings entries, then navigates to the
 * Settings screen asking it to scroll to the Account field instead of selecting a tab.
 */
package views

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Navigator
import compose.views.settings.SettingsFields
import navigation.Screen

suspend fun mainMenuOpenAccountSettings(
    statisticsManager: StatisticsManager,
    navigator: Navigator
) {
    statisticsManager.event(Counters.UI.SelfSettings, EventAction.open + EventGenerator.mouse)
    navigator.navigate(
        Screen.Settings(
            scrollToField = SettingsFields.Account
        )
    )
}
