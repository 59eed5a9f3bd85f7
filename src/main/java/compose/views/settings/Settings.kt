/*
 * Builds the settings screen as two tabs, Settings and About, inside a non-scrolling view with no
 * content padding. The tab selection and several flags are saved state. Two of the flags are
 * handed to the settings content and the login collector. When asked, the screen listens for login
 * events so it can navigate back after a login. scrollToField picks which section starts expanded
 * or scrolled to.
 */
package compose.views.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import components.layout.View
import components.layout.ViewDelimiter
import compose.components.TabSwitch
import compose.components.TabSwitchItemTitleImpl
import compose.components.defaultTabSwitchContentPadding
import navigation.LocalNavigator
import unnamed.APP_HORIZONTAL_PADDING

/** Tabs of the settings screen, in the order they are shown. */
enum class SettingsTabs {
    /**
     * Tab order here is the tab index: Settings is tab 0, About is tab 1, and reordering the
     * entries moves the selection.
     */
    Settings,
    About,
}

/** Fields of the settings screen that can be scrolled to when the screen opens. */
enum class SettingsFields(val readableName: String) {
    /**
     * readableName is plain text and is not passed through the translator.
     */
    Account("Account"),
    Proxy("Proxy"),
    ShellScripts("Shell scripts"),
}

@Composable
fun Settings(
    updates: UpdateInfo?,
    selectedTab: SettingsTabs = SettingsTabs.Settings,
    scrollToField: SettingsFields? = null,
    navigateBackOnLogin: Boolean = false,
) {
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current
    val accountManager = LocalAccountManager.current
    val navigator = LocalNavigator.current

    // The saved selection is keyed on the requested tab, so a new selectedTab argument resets it,
    // while a user's switch survives recreation.
    val selectedTabState = rememberSaveable(selectedTab, key = selectedTab.name) { mutableStateOf(selectedTab) }
    // Shared by SettingsContent and LoginCompletionCollector, so a cancel in the content is
    // visible to the collector.
    val loginCanceledState = rememberSaveable { mutableStateOf(false) }
    // A section starts expanded only when the screen was opened to scroll to it; the user's later
    // toggles are saved.
    val toolsExpandedState = rememberSaveable { mutableStateOf(scrollToField == SettingsFields.ShellScripts) }
    val proxyExpandedState = rememberSaveable { mutableStateOf(scrollToField == SettingsFields.Proxy) }

    if (navigateBackOnLogin) {
        // Keyed on Unit, the collection starts once and runs until the screen leaves composition;
        // it exists only when navigateBackOnLogin was true at first composition.
        LaunchedEffect(Unit) {
            accountManager.jba.authEvents.collect(LoginCompletionCollector(navigator, loginCanceledState))
        }
    }

    View(contentPaddings = PaddingValues(0.dp), contentScrollable = false) {
        TabSwitch(
            items = listOf(
                TabSwitchItemTitleImpl(
                    title = i18n.tr("Settings"),
                    content = {
                        if (updates != null) {
                            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                // SettingsContent is constructed anew on each recomposition and
                                // invoked at once; its boolean arguments tell it which section was
                                // requested.
                                SettingsContent(
                                    scrollToField == SettingsFields.Account,
                                    loginCanceledState,
                                    accountManager,
                                    updates,
                                    scrollToField == SettingsFields.ShellScripts,
                                    scrollToField == SettingsFields.Proxy,
                                    statisticsManager,
                                    toolsExpandedState,
                                    proxyExpandedState
                                )()
                            }
                        }
                    }
                ),
                TabSwitchItemTitleImpl(
                    title = i18n.tr("About"),
                    contentPadding = PaddingValues(
                        start = APP_HORIZONTAL_PADDING,
                        top = defaultTabSwitchContentPadding.calculateTopPadding(),
                        end = APP_HORIZONTAL_PADDING,
                        bottom = defaultTabSwitchContentPadding.calculateBottomPadding()
                    ),
                    content = {
                        if (updates != null) {
                            SettingsAboutContent(updates, i18n, statisticsManager)()
                        }
                    }
                ),
            ),
            selectedItemIndex = selectedTabState.value.ordinal,
            onItemSelected = SettingsTabSelector(statisticsManager, selectedTabState)
        )
    }
}

/**
 * A named divider for account sections, drawn as the standard view delimiter.
 */
@Composable
fun AccountDelimiter() {
    ViewDelimiter()
}
