/*
 * Renders a right-aligned box that fades between three update indicators, then adds an
 * authentication warning, a What's New gift button and the main menu. Which indicator shows
 * depends on checkForUpdatesState and the selfUpdates flags. The account flow and the local
 * storage flow are collected as Compose state, so a change in either one recomposes this content.
 * The companion builds a string table once, and invoke reads its entries to format the gift
 * button's label.
 */
package views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.CheckingForUpdatesStatus
import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.decorations.FadeInOut
import compose.jewel.TooltipArea
import compose.navigation.Navigator
import jewel.unit
import org.xnap.commons.i18n.I18n

class MainUpdatesContent(
    private val accountManager: AccountManager,
    private val selfUpdates: UpdateInfo,
    private val i18n: I18n,
    private val checkForUpdatesState: State<CheckingForUpdatesStatus>,
    private val updateManager: UpdateManager,
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator
) {

    companion object {
        // String table, decoded once from its obfuscated form
        private val strings: Array<String> = decodeStrings()

        private fun decodeStrings(): Array<String> {
            // Seven slots in all: the first block fills from index 0, and the second block
            // continues at the count the first one returns.
            val table = arrayOfNulls<String>(7)
            val count = decodeBlock("", 'J'.code, 68, table, 0)
            decodeBlock("", 0x18, 107, table, count)
            @Suppress("UNCHECKED_CAST")
            return table as Array<String>
        }

        // Each piece is preceded by its length, except the first one whose length is given
        private fun decodeBlock(data: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
            var count = start
            var length = firstLength
            var index = 0
            // With empty data, every slot of the whole table becomes an empty string, and start is
            // returned unchanged.
            if (data.isEmpty()) { table.fill(""); return start }
            while (true) {
                // Example: data of length 5 with firstLength 2 decodes chars 0..1; data[2].code
                // then gives the next length, say 2, so chars 3..4 are decoded, index reaches 5
                // and start+2 is returned.
                table[count++] = decode(key, prepare(data.substring(index, index + length)))
                index += length
                if (index >= data.length) {
                    return count
                }
                length = data[index].code
                index++
            }
        }

        private fun prepare(piece: String): CharArray {
            val chars = piece.toCharArray()
            // Only single-char pieces get this extra XOR with 0x5b before the shared decode.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x5b).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            val mask = intArrayOf(96, 109, 103, 36, 49, 63, 91)
            for (i in chars.indices) {
                // Each char is XORed with the key combined with a mask entry chosen by position
                // modulo 7, so char 8 uses mask[1].
                chars[i] = (chars[i].code xor (key xor mask[i % 7])).toChar()
            }
            return String(chars).intern()
        }
    }

    @Composable
    operator fun invoke() {
        Box(
            contentAlignment = Alignment.CenterEnd
        ) {
            FadeInOut(
                visible = checkForUpdatesState.value?.running == true && checkForUpdatesState.value?.reason != ModelUpdateReason.WINDOW_SHOWN

            ) {
                CheckingForUpdatesLoader(i18n)(this)
            }

            FadeInOut(
                visible = checkForUpdatesState.value?.running == false && selfUpdates.updateRunning,
            ) {
                UpdateRunningLoader(i18n)(this)
            }

            FadeInOut(
                visible = checkForUpdatesState.value?.running == false && selfUpdates.updateRunning == false && selfUpdates.updateAvailable,
            ) {
                UpdateToolboxContent(updateManager, i18n, selfUpdates).content(this)
            }
        }

        val jba = accountManager.jba
        val activeAccountState: State<JetBrainsAccount?> = jba.activeAccount.collectAsState()
        // Shown only when an active account exists and has expired; a null account shows nothing.
        if (activeAccountState.value?.expired == true) {
            Spacer(modifier = Modifier.width(1.unit))
            AuthenticationWarning()
        }

        val localStorageManager = LocalStorageManager.current
        val localStorage = localStorageManager.storage.collectAsState()

        val lastShownWhatsNewVersion = localStorage.value.lastVisitedWhatsNewVersion
        val currentFeedItem = selfUpdates.currentFeedItem

        val showWhatsNewIcon: Boolean =
            shouldShowWhatsNewIcon(selfUpdates, currentFeedItem, lastShownWhatsNewVersion)

        // The null check lets currentFeedItem.version be read below.
        if (showWhatsNewIcon && currentFeedItem != null) {
            Spacer(modifier = Modifier.width(1.unit))
            // The same formatted text serves as both the tooltip and the button's label; it pairs
            // strings[6] with the feed item's version.
            val whatsNewHtml = i18n.tra(strings[1], strings[6] to currentFeedItem.version)

            TooltipArea(whatsNewHtml) {
                UpdateGiftButton(
                    whatsNewHtml,
                    statisticsManager,
                    selfUpdates,
                    navigator,
                    currentFeedItem,
                    localStorageManager
                )()
            }
        }

        // The main menu is always added last, whatever the update and account state.
        Spacer(modifier = Modifier.width(1.unit))
        MainMenu()
    }
}
