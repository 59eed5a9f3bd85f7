/*
 * Draws the card for the signed-in account, filling its slots with the avatar, the logout button
 * and the account actions. The header text and slot contents are taken from the active account.
 * Nothing is drawn when there is no active account.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.layout.Card

import unnamed.APP_HORIZONTAL_PADDING

import org.xnap.commons.i18n.I18n

internal class AccountCardVisibleContent(
    private val activeAccount: JetBrainsAccount?,
    private val i18n: I18n,
    private val jba: JetBrainsAccountProvider,
    private val statisticsManager: StatisticsManager,
    private val accounts: List<JetBrainsAccount>
) {

    @Composable
    fun AnimatedVisibilityScope.invoke(
    ) {
        // With no active account, the composable returns at once and the card is left out of the
        // layout.
        if (activeAccount == null) return

        val email = activeAccount.email
        val fullName = activeAccount.fullName
        // Fall back to the e-mail when the account has no full name
        val displayName = if (fullName.isEmpty()) email else fullName

        // The arguments are positional: the title, the e-mail subtitle and the padding, then three
        // slot lambdas. Each slot builds its component from the same account data and invokes it
        // in place. The logout slot receives the slot's receiver as this, and the actions slot
        // runs inside with() so its ColumnScope extension is called.
        Card(
            displayName,
            email,
            Modifier.padding(horizontal = APP_HORIZONTAL_PADDING),
            { AvatarContent(displayName, email)() },
            { LogoutButtonContent(i18n, jba, statisticsManager, activeAccount)(this) },
            { with(AccountCardActions(accounts, i18n, activeAccount, statisticsManager, jba)) { invoke() } }
        )
    }
}
