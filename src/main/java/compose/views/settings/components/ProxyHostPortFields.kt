/*
 * Draws the proxy host and port inputs side by side and sends each edit to a change handler bound
 * to the shared settings manager. Both inputs read the proxy from settingsState, so they redraw
 * whenever the shared settings change. The placeholder texts come from a file-private string table
 * that is unpacked once, at class load. It uses the same chunk-and-mask scheme as the label
 * component, with its own key and mask table.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.components.form.Field
import jewel.Input
import org.xnap.commons.i18n.I18n

internal class ProxyHostPortFields (
    private val i18n: I18n,
    private val settingsState: State<SelfSettings>,
    private val settingsManager: SettingsManager
) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Field {
            // The host is shown exactly as stored. Each keystroke goes to a
            // ProxyHostChangeHandler, and a new handler is built on every composition.
            Input(
                value = settingsState.value.proxy.host,
                onValueChange = ProxyHostChangeHandler(settingsManager),
                placeholder = i18n.tr(decodedStrings[2]),
                modifier = Modifier.weight(0.75f)
            )
            // The row weights are 0.75, 0.05 and 0.2. The host input is therefore fifteen times as
            // wide as the gap, and the port input four times as wide.
            Spacer(modifier = Modifier.weight(0.05f))
            Input(
                value = when (settingsState.value.proxy.port) {
                    // A port of 0 is shown as an empty field, so the placeholder appears instead
                    // of a literal 0. Any other port is shown in decimal.
                    0 -> ""
                    else -> settingsState.value.proxy.port.toString()
                },
                onValueChange = ProxyPortChangeHandler(settingsManager),
                placeholder = i18n.tr(decodedStrings[1]),
                modifier = Modifier.weight(0.2f)
            )
        }
    }

    /**
     * The table is unpacked with a first chunk length of 11 and key 117. Index 2 is the host
     * placeholder and index 1 is the port placeholder.
     */
    private companion object {
        // Strings are stored encoded and decoded once when the class is loaded.
        val decodedStrings: Array<String?> = "".decodeStrings(
            3, 11, 117)
    }
}

// Splits the encoded text into chunks, each chunk's length given by the char before it.
private fun String.decodeStrings(count: Int, firstLength: Int, key: Int): Array<String?> {
    val strings = arrayOfNulls<String>(count)
    var index = 0
    var length = firstLength
    var position = -1
    if (isEmpty()) return Array(count) { "" }
    while (true) {
        // Each pass skips the one-char length prefix before cutting. The first chunk has no
        // prefix, which is why position starts at -1.
        position++
        strings[index++] = decode(key, toChars(substring(position, position + length)))
        position += length
        if (position >= this.length) {
            break
        }
        length = this[position].code
    }
    return strings
}

private fun toChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        // Only single-character chunks get this extra xor.
        chars[0] = (chars[0].code xor 0x3e).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // With key 117 at index 0, the char is xored with 117 xor 60 = 73. The mask table repeats
        // every 7 positions.
        val mask = when (i % 7) {
            0 -> 60
            1 -> 40
            2 -> 98
            3 -> 67
            4 -> 82
            5 -> 24
            else -> 62
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    // Decoded strings are interned, so equal texts share one instance.
    return String(chars).intern()
}
