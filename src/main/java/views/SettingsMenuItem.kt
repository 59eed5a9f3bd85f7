/*
 * Renders the settings entry of a menu row. It places a MenuItemWithHotkey labelled with a
 * translated entry from the companion table and wired to NavigateToSettings. The companion's init
 * builds that table once. It splits a packed text into length-prefixed chunks and passes each
 * chunk through prepareChars and then decodeString with a fixed key. invoke is a RowScope member
 * extension, so a caller needs both a SettingsMenuItem and a RowScope receiver in scope.
 */
package views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.navigation.NavigateToSettings
import org.xnap.commons.i18n.I18n

internal class SettingsMenuItem(private val i18n: I18n) {

    @Composable
    fun RowScope.invoke() {
        MenuItemWithHotkey(
            i18n.tr(decodedStrings[0]),
            NavigateToSettings
        )
    }

    companion object {
        private val decodedStrings: Array<String?>

        // Decodes the string table, stored as length-prefixed entries
        init {
            // Slots start as empty strings, so any slot the loop never reaches still gives the
            // translator a non-null value.
            val strings = Array<String?>(3) { "" }
            var index = 0
            var decodedString: String
            val encodedStringsArray = ""
            // This is the first chunk's length, read as a char code. Every later length is read
            // from the packed text itself.
            var encodedChar = '\b'
            val numOfStrings = encodedStringsArray.length
            // i starts at -1, so the increment places the first chunk at index 0 and each later
            // chunk just past its length char.
            var i = -1
            while (encodedStringsArray.isNotEmpty()) {
                i++
                val encodedStringEndIndex = i + encodedChar.code
                val encodedString = encodedStringsArray.substring(i, encodedStringEndIndex)
                val preparedEncodedCharArray =
                    prepareChars(encodedString)
                val key = 59
                decodedString = key.let { decodeString(it, preparedEncodedCharArray) }
                strings[index] = decodedString
                index++
                i = encodedStringEndIndex
                // The loop stops when a chunk ends at or past the text's end. Otherwise the char
                // at i becomes the next chunk's length.
                if (i >= numOfStrings) {
                    break
                }
                encodedChar = encodedStringsArray[i]
            }
            decodedStrings = strings
        }

        private fun prepareChars(str: String): CharArray {
            val charArray = str.toCharArray()
            // A one-char chunk gets an extra XOR with 71 before the positional pass.
            if (charArray.size < 2) {
                val first = charArray[0]
                charArray[0] = first.code.xor(71).toChar()
            }
            return charArray
        }

        // XORs every char with the key and a constant chosen by its position
        private fun decodeString(index: Int, encodedCharArray: CharArray): String {
            // The parameter named index is the key, held here as r. The loop returns as soon as i
            // reaches the array size, so an empty array comes back as an empty string.
            val arr = encodedCharArray
            val l = encodedCharArray.size
            val r = index
            val s = arr
            var i = 0
            while (true) {
                if (l <= i + 0) {
                    return String(s).intern()
                }
                val t = s[i]
                val h = r
                val y = i % 7
                // The constant depends on i mod 7, so positions 0, 7, 14 and so on share one
                // value.
                val magicChar = when (y) {
                    0 -> 102
                    1 -> 25
                    2 -> 13
                    3 -> 15
                    4 -> 50
                    5 -> 13
                    else -> 71
                }
                // Each char is XORed with the key combined with its position's constant, in place
                // in the same array that becomes the result.
                val decodedChar = t.code.xor(h.xor(magicChar)).toChar()
                s[i] = decodedChar
                i += 1
            }
        }
    }
}
