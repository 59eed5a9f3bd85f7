/*
 * Shows a demo toggle group for the light, system and dark themes. The choice is kept only in
 * local remembered state and never written to settings. buildStrings builds the labels once, when
 * the object is initialized. It unpacks two length-prefixed tables, the first with key 114 and a
 * first chunk of 37 characters, the second with key 97 and 11 characters. Each chunk passes
 * through decodeChars and then decodeString. invoke reads entries 1, 3 and 2.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.jetbrains.toolbox.datamodel.Theme
import compose.jewel.ToggleButtonGroup
import compose.jewel.ToggleButtonItem

internal object KitchenSinkThemeToggle {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The toggle starts on Light each time it enters composition, whatever theme the settings
        // hold.
        val selection = remember { mutableStateOf(Theme.Light) }
        ToggleButtonGroup(
            selected = selection.value,
            values = listOf(
                ToggleButtonItem(Theme.Light, strings[1]),
                ToggleButtonItem(Theme.System, strings[3]),
                ToggleButtonItem(Theme.Dark, strings[2])
            ),
            onChange = remember(selection) { { theme: Theme -> selection.value = theme } })
    }

    /**
     * This initializer runs while the object is constructed, before any call to invoke.
     */
    private val strings: Array<String> = buildStrings()

    private fun decodeString(key: Int, string: CharArray): String {
        for (i in string.indices) {
            // The XOR key for position i combines the table key with a mask picked by i % 7, so i
            // = 8 uses the mask for i = 1.
            string[i] = (string[i].code xor (key xor when (i % 7) {
                0 -> 113
                1 -> 13
                2 -> 60
                3 -> 22
                4 -> 86
                5 -> 38
                else -> 34
            })).toChar()
        }
        return String(string).intern()
    }

    /**
     * A chunk shorter than two characters gets its first character XORed with 34, so an empty
     * chunk would fail on this[0].
     */
    private fun decodeChars(chars: String): CharArray = chars.toCharArray().apply {
        if (size < 2) this[0] =
            (this[0].code xor 34).toChar()
    }

    // Unpacks two length-prefixed, XOR-encoded string tables, each with its own key.
    private fun buildStrings(): Array<String> {
        // Six slots start as empty strings; only entries 1 to 3 are read.
        val strings = Array(6) { "" }
        var nextStringIndex = 0
        var packed = ""
        var length = packed.length
        var chunkLength = 37
        var key = 114
        var offset = -1
        var secondTable = false
        if (packed.isEmpty()) return strings
        while (true) {
            offset++
            strings[nextStringIndex++] = decodeString(key, decodeChars(packed.substring(offset, offset + chunkLength)))
            offset += chunkLength
            if (offset < length) {
                // The character after each chunk is the next chunk's length, read as its char
                // code.
                chunkLength = packed[offset].code
            } else if (!secondTable) {
                secondTable = true
                packed = ""
                length = packed.length
                chunkLength = 11
                key = 97
                offset = -1
            } else {
                break
            }
        }
        return strings
    }
}
