package compose.views.settings.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccount
import com.jetbrains.toolbox.accounts.enterprise
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalEnterpriseConfigManager
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.Dialog
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

@Composable
fun LeavingEnterpriseDialog(
    // if account == null, only the organization is left and no account is logged out.
    account: ToolboxEnterpriseAccount? = null,
    onDismissAction: (EventGenerator) -> Unit
) {
    val manager = LocalEnterpriseConfigManager.current
    val accountManager = LocalAccountManager.current
    val enterprise = accountManager.enterprise
    val i18n = LocalI18n.current

    val title = i18n.tr(dialogStrings[7])
    val description = i18n.tr(dialogStrings[0])

    Dialog(
        title = title,
        text = description,
        onDismissAction = onDismissAction,
        onPrimaryAction = { eventGenerator ->
            manager.launch {
                try {
                    if (account != null) {
                        enterprise.logout(account.id)
                    }

                    manager.leaveOrganization()
                } catch (e: Throwable) {
                    Logger.error(e, leaveStrings[1])
                } finally {
                    onDismissAction(eventGenerator)
                }
            }
        },
        primaryButton = i18n.tr(dialogStrings[3]),
        dismissButton = i18n.tr(dialogStrings[5])
    )
}

/**
 * Encoded string table of the dialog.
 *
 * The packed data holds length-prefixed chunks in two segments, each decoded with its own key.
 */
private val dialogStrings: Array<String> = run {
    val result = arrayOfNulls<String>(10)
    var count = unpackChunks("", 5, result, 0) { decodeDialogString(92, maskDialogChars(it)) }
    count = unpackChunks("", 28, result, count) { decodeDialogString(88, maskDialogChars(it)) }
    @Suppress("UNCHECKED_CAST")
    result as Array<String>
}

/**
 * Encoded string table of the leave task.
 */
private val leaveStrings: Array<String> = run {
    val result = arrayOfNulls<String>(2)
    unpackChunks("", 47, result, 0) { decodeLeaveString(62, maskLeaveChars(it)) }
    @Suppress("UNCHECKED_CAST")
    result as Array<String>
}

// Splits the packed data into chunks; the char after each chunk gives the length of the next one.
private inline fun unpackChunks(
    packed: String,
    firstLength: Int,
    into: Array<String?>,
    start: Int,
    decode: (String) -> String
): Int {
    var count = start
    var chunkLength = firstLength
    var index = -1
    if (packed.isEmpty()) { into.fill(""); return start }
    while (true) {
        index++
        into[count++] = decode(packed.substring(index, index + chunkLength))
        index += chunkLength
        if (index >= packed.length) {
            return count
        }
        chunkLength = packed[index].code
    }
}

private fun maskDialogChars(s: String): CharArray {
    val chars = s.toCharArray()
    // Strings shorter than two chars get an extra mask on their first char.
    if(chars.size < 2) {
        chars[0] = ('\u0079'.code xor chars[0].code).toChar()
    }
    return chars
}

private fun decodeDialogString(key: Int, chars: CharArray): String {
    var length = chars.size
    val array = chars
    var index = 0

    while(length > index) {
        array[index] = (key xor array[index].code xor when (index % 7) {
            0 -> 0x026
            1 -> 0x05e
            2 -> 0x018
            3 -> 0x031
            4 -> 0x077
            5 -> 0x008
            else -> 0x079
        }).toChar()
        index++
    }

    return String(array).intern()
}

private fun maskLeaveChars(s: String): CharArray {
    val chars = s.toCharArray()
    // Strings shorter than two chars get an extra mask on their first char.
    if(chars.size < 2) {
        chars[0] = ('\u007d'.code xor chars[0].code).toChar()
    }
    return chars
}

private fun decodeLeaveString(key: Int, chars: CharArray): String {
    var length = chars.size
    val array = chars
    var index = 0

    while(length > index) {
        array[index] = (key xor array[index].code xor when (index % 7) {
            0 -> 0x042
            1 -> 0x06e
            2 -> 0x06e
            3 -> 0x02c
            4 -> 0x049
            5 -> 0x07a
            else -> 0x07d
        }).toChar()
        index++
    }

    return String(array).intern()
}
