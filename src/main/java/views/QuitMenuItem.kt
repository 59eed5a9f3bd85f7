/*
 * Renders a quit entry inside a menu row. invoke receives the row's RowScope and places a
 * MenuItemWithHotkey there. Its label is entry 2 of the companion's string table, passed through
 * the translator, and its action is QuitApp. The table is built once, the first time the companion
 * is used, so every later render reuses the same strings.
 */
package views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import compose.navigation.QuitApp

import org.xnap.commons.i18n.I18n

internal class QuitMenuItem(private val i18n: I18n) {

    @Composable
    operator fun invoke(scope: RowScope) {
        scope.MenuItemWithHotkey(i18n.tr(strings[2]), QuitApp)
    }

    private companion object {
        // Decoded once: the packed text holds length-prefixed chunks after the first fixed-size one.
        private val strings: Array<String?> = run {
            val strArr = arrayOfNulls<String>(3)
            var i = 0
            val str = ""
            val length = str.length
            var chunkLength = 15
            var offset = -1
            // If the packed text is empty, the loop is skipped and all three slots come back as
            // empty strings rather than nulls.
            if (str.isEmpty()) return@run Array<String?>(3) { "" }
            while (true) {
                // offset starts at -1, so this increment puts the first chunk at index 0 and each
                // later chunk one past its length char. For example, with the first length of 15,
                // chunk 0 covers chars 0..14, char 15 holds the next length, and the next chunk
                // starts at 16.
                offset++
                strArr[i++] = decodeString(10, prepareChars(str.substring(offset, offset + chunkLength)))
                offset += chunkLength
                // The loop stops once a chunk ends at or past the text's end. Otherwise the char
                // at offset is read as the next chunk's length.
                if (offset >= length) {
                    break
                }
                chunkLength = str[offset].code
            }
            strArr
        }

        private fun prepareChars(str: String): CharArray {
            val charArray = str.toCharArray()
            if (charArray.size < 2) {
                // A chunk of one char gets this extra XOR before the positional pass in
                // decodeString.
                charArray[0] = (charArray[0].code xor 0x50).toChar()
            }
            return charArray
        }

        // XORs every char with the given key combined with a repeating 7-value mask.
        private fun decodeString(key: Int, cArr: CharArray): String {
            var index = 0
            while (index < cArr.size) {
                // The mask is picked by position mod 7, so index 7 reuses index 0's mask, index 8
                // reuses index 1's, and so on.
                val mask = when (index % 7) {
                    0 -> 67
                    1 -> 1
                    2 -> 40
                    3 -> 44
                    4 -> 18
                    5 -> 11
                    else -> 80
                }
                cArr[index] = (cArr[index].code xor (key xor mask)).toChar()
                index++
            }
            // intern returns the pooled instance, so equal decoded strings share one object.
            return String(cArr).intern()
        }
    }
}
