/*
 * Holds the header warnings and one visibility check. Each warning keeps a remembered expanded
 * flag, which a click on its warning icon sets through an expand action. Once expanded, the
 * account warning shows a log-in link in place of the icon, and the organization warning adds the
 * login row beneath. shouldShowWhatsNewIcon is a plain function of the update info, the feed item
 * and the last version whose notes were shown.
 */
package views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.accounts.enterprise
import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.LinkButton
import jewel.IconButton
import jewel.icons.Icon
import jewel.icons.icon.Warning
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING

/**
 * Warning icon shown in the header while the signed-in account has expired; a click on it offers to log in again.
 */
@Composable
internal fun AuthenticationWarning() {
    val i18n = LocalI18n.current
    val jba = LocalAccountManager.current.jba
    // The flag lives in this composable's composition, so it resets whenever the warning leaves
    // and comes back.
    val expandedState = remember { mutableStateOf(false) }

    if (expandedState.value) {
        // When expanded, the icon gives way to a text link; the same translated text serves as the
        // icon's description while collapsed.
        LinkButton(i18n.tr("Log in again"), AuthenticationWarningLoginAction(jba, expandedState))
    } else {
        IconButton(
            Icon.Warning,
            2.25.unit,
            3.unit,
            i18n.tr("Log in again"),
            AuthenticationWarningExpandAction(expandedState),
        )
    }
}

/**
 * Warning row shown while the machine belongs to the organization of [config] and nobody is logged in to it:
 * the organization's link and, once expanded, the link to log in.
 */
@Composable
internal fun EnterpriseAuthenticationWarning(config: TbeMachineConfig) {
    val i18n = LocalI18n.current
    val accountManager = LocalAccountManager.current
    val expandedState = remember { mutableStateOf(false) }

    Column(modifier = Modifier.padding(horizontal = APP_HORIZONTAL_PADDING, vertical = 0.5.unit)) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            IconButton(
                Icon.Warning,
                2.25.unit,
                3.unit,
                config.companyName,
                EnterpriseAuthenticationWarningExpandAction(expandedState),
            )
            Spacer(modifier = Modifier.width(0.5.unit))
            ConfigLinkContent(config)()
        }
        if (expandedState.value) {
            // The row receives the whole account manager, its enterprise provider and this config,
            // and passes all of them on to the login link.
            EnterpriseLoginRow(i18n, accountManager, accountManager.enterprise, config)()
        }
    }
}

/**
 * Whether the header shows the gift that leads to what's new in the running version: the version has
 * what's new notes and they were not looked at yet.
 */
internal fun shouldShowWhatsNewIcon(selfUpdates: UpdateInfo, feedItem: RemoteFeedItem?, lastShown: String?): Boolean =
    feedItem?.whatsNew != null && lastShown != selfUpdates.current
