/*
 * Shows a heading and, under it, one button per settings field; each button opens the settings
 * screen scrolled to that field. The heading comes from a seven-slot array filled once when the
 * object loads. The loop walks two packed blobs in turn, each with its own first length and key,
 * and appends to a shared index. Zebra lays the buttons out in the enum's declaration order.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import compose.components.layout.Zebra
import compose.views.settings.SettingsFields

import jewel.Button
import jewel.unit

import navigation.LocalNavigator
import navigation.Screen

object KitchenSinkSettingsFieldLinks {

    // Two packed blobs, each decoded with its own key. Inside a blob every entry
    // after the first is preceded by a char holding its length.
    @Suppress("UNCHECKED_CAST")
    private val strings: Array<String> = run {
        val result = arrayOfNulls<String>(7)
        var index = 0
        // Each Triple is unpacked as blob, first entry length and key. index is not reset, so the
        // second blob continues after the first.
        for ((packed, firstLength, key) in listOf(Triple("", 56, 90), Triple("", 28, 63))) {
            var length = firstLength
            var offset = 0
            // Any empty blob replaces the whole result with seven empty strings, even if an
            // earlier blob was already decoded.
            if (packed.isEmpty()) return@run Array(7) { "" }
            while (true) {
                result[index++] = decode(key, prepare(packed.substring(offset, offset + length)))
                offset += length
                if (offset >= packed.length) break
                length = packed[offset].code
                // Steps past the length char so that offset points at the first char of the next
                // entry.
                offset++
            }
        }
        result as Array<String>
    }

    @Composable
    operator fun invoke(scope: RowScope) = scope.run { // this applies the extension function scope.
        val navigator = LocalNavigator.current
        Column(Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(strings[1])
            Spacer(Modifier.height(1.unit))

            Zebra(1.unit) {
                // values() returns the constants in declaration order, which sets the order of the
                // buttons.
                SettingsFields.values().map { field ->
                    Button(field.readableName, onClick = {
                        navigator.navigate(Screen.Settings(scrollToField = field))
                    })
                }
            }
        }
    }

    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size < 2)
            chars[0] = (chars[0].code xor 0x4e).toChar()
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 91
                1 -> 127
                2 -> 89
                3 -> 124
                4 -> 6
                5 -> 18
                else -> 78
            }
            // i = 8 uses the entry for 8 % 7 = 1.
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
