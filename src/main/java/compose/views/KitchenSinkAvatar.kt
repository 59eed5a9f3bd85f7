/*
 * Shows an avatar beside two editable fields for a name and an email, prefilled from the active
 * account. That account is the first one whose id matches the active id in the current settings.
 * The string table is decoded once, when the object is first used, from two blocks written into
 * one 21-slot table. Edits live only in remembered state and are never written back to the account
 * or the settings.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalSettingsManager

import compose.components.Avatar

import jewel.Input
import jewel.Label
import jewel.unit

internal object KitchenSinkAvatar {
    // Encoded text table, stored as length-prefixed chunks in two blocks
    private val strings: Array<String?> = arrayOfNulls<String>(21).also { table ->
        val next = decodeBlock("", '\n'.code, 15, table, 0)
        // The first block's return value is the next free slot, so the second block continues
        // right after it.
        decodeBlock("", '!'.code, 114, table, next)
    }

    @Composable
    fun invoke(scope: RowScope) {
        val accountManager = LocalAccountManager.current
        val jba = accountManager.jba
        val settings = LocalSettingsManager.current.settings.value
        // When several accounts share the id, the first match wins; when none matches, the account
        // is null.
        val activeAccount = jba.accounts.value.filter { it.id == settings.jba.active }.firstOrNull()
        // A missing account falls back to entry 16, and an account without a name falls back to
        // entry 0. A name that trims to empty stays empty rather than falling back.
        val defaultFullName = if (activeAccount == null) strings[16]!! else activeAccount.fullName?.trim() ?: strings[0]!!
        val defaultEmail = if (activeAccount == null) strings[4]!! else activeAccount.email ?: strings[1]!!
        // remember has no keys, so these fields keep their first values even if the active account
        // or the settings change later.
        var fullName by remember { mutableStateOf(defaultFullName) }
        var email by remember { mutableStateOf(defaultEmail) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Clearing a field makes the avatar show the default again instead of an empty value.
            val avatarTextToUse = fullName.ifEmpty { defaultFullName }
            val avatarEmailToUse = email.ifEmpty { defaultEmail }
            Avatar(avatarTextToUse, email = avatarEmailToUse)
            Spacer(Modifier.width(2.unit))
            Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
                Row(verticalAlignment = Alignment.Top) {
                    Label(strings[7]!!, Modifier.alignByBaseline())
                    Spacer(Modifier.width(0.5.unit))
                    // alignByBaseline lines the label and the field text up on one baseline. The
                    // default value also serves as the placeholder.
                    Input(fullName, Modifier.alignByBaseline().width(220.dp), { fullName = it }, placeholder = defaultFullName)
                }
                Spacer(Modifier.height(0.5.unit))
                Row(verticalAlignment = Alignment.Top) {
                    Label(strings[12]!!, Modifier.alignByBaseline())
                    Spacer(Modifier.width(0.5.unit))
                    Input(email, Modifier.alignByBaseline().width(220.dp), { email = it }, placeholder = defaultEmail)
                }
            }
        }
    }

    // Splits a block into chunks (each chunk's length precedes it) and decodes each into the table
    private fun decodeBlock(blob: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
        var count = start
        var index = -1
        var chunkLength = firstLength
        // An empty block fills the whole table with empty strings, not just its own range, and
        // reports that no entries were written.
        if (blob.isEmpty()) { table.fill(""); return start }
        while (true) {
            // The first chunk starts at 0. After each chunk, the char at the current index gives
            // the next length, and that chunk begins one past it.
            index++
            table[count++] = decode(key, prepare(blob.substring(index, index + chunkLength)))
            index += chunkLength
            if (index >= blob.length) {
                return count
            }
            chunkLength = blob[index].code
        }
    }

    private fun prepare(chunk: String): CharArray {
        val chars = chunk.toCharArray()
        if (chars.size < 2) {
            // Only one-char chunks get this extra XOR by 0x66.
            chars[0] = (chars[0].code xor 0x66).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 66
                1 -> 115
                2 -> 117
                3 -> 95
                4 -> 31
                5 -> 53
                else -> 102
            }
            // Each char is XORed with key xor the mask for i % 7, so index 8 uses the entry for 1.
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
