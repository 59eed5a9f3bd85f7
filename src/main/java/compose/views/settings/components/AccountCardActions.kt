/*
 * Renders the account actions inside a card column: one link per stored account other than the
 * active one, then a login link. The switch links hand their click to a SwitchAccountClick built
 * for that account. The login link starts a coroutine on the provider that records an analytics
 * event and then starts login. Link captions come from a companion array that is filled once, when
 * the companion is first used, by running each encoded block through a key-and-position XOR.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.Link

import jewel.unit

import kotlinx.coroutines.launch

import org.xnap.commons.i18n.I18n

internal class AccountCardActions(
    private val accounts: List<JetBrainsAccount>,
    private val i18n: I18n,
    private val activeAccount: JetBrainsAccount,
    private val statisticsManager: StatisticsManager,
    private val jba: JetBrainsAccountProvider
) {

    @Composable
    fun ColumnScope.invoke() {
        // Accounts are matched by id, not by object identity, so only the active account's own
        // entry is left out; with a single account no switch links appear.
        accounts
            .filterNot { it.id == activeAccount.id }
            .forEach {
                // The caption is built from two entries of the decoded array, with the second
                // paired with the account's e-mail.
                Link(
                    text = tra(i18n, linkStrings[1], linkStrings[2] to it.email),
                    modifier = Modifier.padding(bottom = 1.unit),
                    onClick = SwitchAccountClick(
                        statisticsManager = statisticsManager,
                        jba = jba,
                        otherAccount = it
                    ),
                    style = MaterialTheme.typography.body2
                )
            }

        Link(
            text = i18n.tr(linkStrings[0]),
            style = MaterialTheme.typography.body2,
            onClick = {
                jba.launch {
                    statisticsManager.event(Counters.UI.JetBrainsAccount, EventAction.login + EventGenerator.mouse)
                    jba.initiateLogin()
                }
            }
        )
    }

    companion object {
        private val linkStrings: Array<String> = decodeStrings()

        // Each encoded block is a run of segments; the first has a fixed length,
        // every later one is prefixed by a char holding its length.
        private fun decodeStrings(): Array<String> {
            // The five slots are shared by both blocks, and count keeps running from the first
            // block into the second.
            val result = arrayOfNulls<String>(5)
            var count = 0
            for ((source, key, firstLength) in listOf(Triple("", 89, 26), Triple("", 47, 32))) {
                var start = 0
                var length = firstLength
                // An empty source stops decoding and returns five blank entries rather than a
                // partly filled array.
                if (source.isEmpty()) return Array(5) { "" }
                while (true) {
                    // Segments are unmasked and then decoded one at a time, in order, into the
                    // next free slot.
                    result[count++] = decode(key, unmask(source.substring(start, start + length)))
                    start += length
                    if (start >= source.length) break
                    // After the first segment, the char at start holds the next segment's length,
                    // and start++ steps past it; for example, the first block's first segment
                    // covers chars 0 to 25, and the char at 26 gives the next length.
                    length = source[start].code
                    start++
                }
            }
            @Suppress("UNCHECKED_CAST")
            return result as Array<String>
        }

        private fun unmask(value: String): CharArray {
            val chars = value.toCharArray()
            // Only a one-char segment has its char flipped with 0x11; longer segments pass through
            // unchanged.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x11).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask cycles every seven chars, so index 8 uses mask 1 and, with key 89, each
                // char is XORed with 89 xor 1 = 88.
                val mask = when (index % 7) {
                    0 -> 24
                    1 -> 1
                    2 -> 32
                    3 -> 45
                    4 -> 112
                    5 -> 83
                    else -> 17
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            // Interning makes equal results share one canonical String instance.
            return String(chars).intern()
        }
    }
}
