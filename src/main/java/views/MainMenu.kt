/*
 * Builds the gear dropdown of the main screen. The first item depends on the JetBrains account: a
 * log-in entry when none is active, otherwise the account entry; the remaining items are fixed.
 * Each DropdownItem carries an Int id that the click handler maps to an action, so the ids here
 * and the branches in MainMenuItemClick must stay in step. MenuItemWithHotkey and
 * AccountDropdownItem are row helpers for item content.
 */
package views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.decorations.SecondaryText
import compose.navigation.Hotkey
import jewel.Dropdown
import jewel.DropdownItem
import jewel.unit
import navigation.LocalNavigator

/**
 * The main menu behind the gear of the main screen. Each item carries the position of its command
 * in [MainMenuItemClick], which runs it.
 */
@Composable
fun MainMenu() {
    val i18n = LocalI18n.current
    val navigator = LocalNavigator.current
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val window = LocalApplicationWindow.current
    val osIntegration = LocalOsIntegration.current
    val jba = LocalAccountManager.current.jba
    val activeAccount by jba.activeAccount.collectAsState()
    // This scope is tied to this composable, so work launched from menu clicks is cancelled when
    // the menu leaves the composition.
    val localScope = rememberCoroutineScope()

    // The handler is rebuilt only when one of the listed dependencies changes.
    val onItemClick = remember(localScope, jba, navigator, applicationManager, statisticsManager, window, osIntegration) {
        MainMenuItemClick(localScope, jba, navigator, applicationManager, statisticsManager, window, osIntegration)
    }

    // The value is copied to a local so the null check smart-casts the delegated state.
    val account = activeAccount
    Dropdown(
        items = listOf(
            if (account == null) {
                // Id 8 starts log-in and opens the account settings; id 5, for a signed-in
                // account, opens the account settings.
                DropdownItem(8) { with(LoginDropdownItem(i18n)) { invoke() } }
            } else {
                DropdownItem(5) { with(ActiveAccountDropdownItem(account)) { invoke() } }
            },
            DropdownItem(4) { with(CheckForUpdatesMenuItem(i18n)) { invoke() } },
            DropdownItem(9) { with(SettingsMenuItem(i18n)) { invoke() } },
            DropdownItem(i18n.tr("About"), 2),
            DropdownItem(0) { with(WebsiteMenuItem(i18n)) { invoke() } },
            DropdownItem(6) { QuitMenuItem(i18n)(this) },
        ),
        onItemClick = onItemClick,
    ) {
        MainMenuIcon(i18n)()
    }
}

/**
 * A menu item showing [text] with the [hotkey] that does the same at its end.
 */
@Composable
fun RowScope.MenuItemWithHotkey(text: String, hotkey: Hotkey) {
    Text(text)
    // The weighted spacer pushes the hotkey to the row's end while keeping at least 2 units
    // between the text and the hotkey.
    Spacer(Modifier.weight(1f).widthIn(min = 2.unit))
    SecondaryText(hotkey.toString())
}

/**
 * The menu item of the signed-in [account]: its name and e-mail.
 */
@Composable
internal fun RowScope.AccountDropdownItem(account: JetBrainsAccount) {
    Column {
        Text(account.fullName)
        SecondaryText(account.email)
    }
}
