/*
 * Shows a confirmation dialog for removing or uninstalling a tool, and draws nothing while
 * uninstallInfo is null. The remove flag picks the title, message and confirm label from a string
 * table, which the i18n service translates; the message also takes the tool name. Confirming
 * starts the uninstall in a coroutine on the application manager, records an analytics event and
 * calls onConfirm. Cancelling records a matching event and calls onCancel.
 */
package compose.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.Notification
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import kotlinx.coroutines.launch

@Composable
fun UninstallToolDialog(
    uninstallInfo: ToolUninstallInfo? = null,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    if (uninstallInfo != null) {
        val header = if (uninstallInfo.remove) {
            i18n.tr(strings[ 13])
        } else {
            i18n.tr(strings[ 9])
        }
        val message : String = if (uninstallInfo.remove) {
            // The tool name is passed to tr as an argument for the chosen message.
            i18n.tr(strings[3], uninstallInfo.name)
        } else {
            i18n.tr(strings[2], uninstallInfo.name)
        }
        val ok : String = if (uninstallInfo.remove) {
            i18n.tr(strings[5])
        } else {
            i18n.tr(strings[7])
        }
        val cancel = i18n.tr(strings[11])

        Dialog(
            title = header,
            text = message,
            primaryButton = ok,
            dismissButton = cancel,
            onPrimaryAction = {
                applicationManager.launch {
                    // The uninstall runs in a coroutine launched on applicationManager, so the
                    // click handler does not wait for it: the event and onConfirm run while the
                    // uninstall may still be in progress.
                    applicationManager.uninstallApplication(uninstallInfo.applicationType, uninstallInfo.channelId)
                }
                statisticsManager.event(
                    Counters.UI.Notifications,
                    uninstallInfo.eventGenerator.plus(EventAction.ok)
                        .plus(Notification.confirmUninstall)
                )
                onConfirm()
            },
            onDismissAction = {
                statisticsManager.event(
                    Counters.UI.Notifications,
                    uninstallInfo.eventGenerator.plus(EventAction.cancel)
                        .plus(Notification.confirmUninstall)
                )
                onCancel()
            }
        )
    }
}

/**
 * Built once when the file's top-level properties are initialised; only indices 2, 3, 5, 7, 9, 11
 * and 13 are read.
 */
private val strings: Array< String > = buildStrings()

// Decodes the string table: two encoded blocks, each a run of length-prefixed parts.
private fun buildStrings(): Array< String > {
    var str: String = ""
    var i: Int = 0
    // Holds at most 14 parts across both blocks; each decoded part fills the next slot.
    val arrayOfString: Array< String > = Array< String > ( 14 ) { str }
    var currentLength = str.length
    var target = 9
    var index: Int = - 1
    var prefix = 89
    var lastBlock = false
    if (str.isEmpty()) return arrayOfString
    while ( true ) {
        // Reads target chars after the current position. On the first pass, ++index makes index 0,
        // so substring(0, 9) is read, and index then moves to 9, the char that gives the next
        // part's length.
        val tempString = str.substring ( (++index), ((index ) + target  ))
        arrayOfString [ i++ ] = decodeString( prefix, xorChars ( tempString ) )
        index += target
        if ( index < currentLength ) {
            // The char code after a part is the next part's length; reading continues from the
            // index after it.
            target = str [ index ].code
            continue
        }
        if ( lastBlock ) break
        // When the first block runs out, the loop switches to the second block, which starts with
        // a length of 8 and uses key 100; after that block, it stops.
        str = ""
        currentLength = str.length
        target = 8
        index = - 1
        prefix = 100
        lastBlock = true
    }
    return arrayOfString
}

private fun xorChars ( str: String ):CharArray{
    val chrArray = str.toCharArray ()
    // A one-char part gets an extra XOR with 29 before decodeString.
    if ( chrArray.size < 2 ) {
        val i = chrArray [ 0 ].code xor 29
        chrArray [0] = i.toChar ()
    }
    return chrArray
}

private fun decodeString ( prefix: Int, chrArray: CharArray ):String{
    var mask: Int
    for ( index in chrArray.indices ) {
        // The key for each char is prefix xor the mask picked by index % 7, so the same pattern
        // repeats every seven chars.
        mask = when ( index % 7) {
            0 -> 91
            1 -> 115
            2 -> 118
            3 -> 90
            4 -> 2
            5 -> 87
            else-> 29
        }
        chrArray [ index ] = ( chrArray [ index ].code xor ( prefix xor mask )).toChar ()
    }
    return String ( chrArray ).intern ()
}
