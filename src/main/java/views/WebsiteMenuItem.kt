/*
 * Renders a website entry in a menu row: a translated text, a quarter-unit spacer and a 2-unit
 * external-link icon. The companion's init fills four slots from two length-prefixed blocks. Each
 * block has its own key and first chunk length, and each chunk runs through prepareChars and then
 * decodeString. invoke is a RowScope member extension, so it is called inside a Row with a
 * WebsiteMenuItem in scope.
 */
package views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jewel.icons.icon.ExternalLink
import jewel.unit
import org.xnap.commons.i18n.I18n
import jewel.icons.Icon as JewelIcon

internal class WebsiteMenuItem(private val i18n: I18n) {

    @Composable
    fun RowScope.invoke() {
        Text(i18n.tr(decodedStrings[2]))
        Spacer(Modifier.width(0.25.unit))
        Icon(
            JewelIcon.ExternalLink,
            contentDescription = decodedStrings[0],
            modifier = Modifier.size(2.unit)
        )
    }

    companion object {
        private val decodedStrings: Array<String?>

        // Decodes the string table, stored as two length-prefixed blocks with their own keys
        init {
            // Four slots start as empty strings, so any slot the blocks do not fill stays
            // non-null.
            val strings = Array<String?>(4) { "" }
            var index = 0
            var decodedString: String
            var encodedStringsArray = ""
            // The first block starts with chunk length 16 and key 36. The second switches to 3 and
            // 24.
            var encodedChar = '\u0010'
            var numOfStrings = encodedStringsArray.length
            var i = -1
            var key = 36
            var lastBlock = false
            while (encodedStringsArray.isNotEmpty()) {
                i++
                val encodedStringEndIndex = i + encodedChar.code
                val encodedString = encodedStringsArray.substring(i, encodedStringEndIndex)
                val preparedEncodedCharArray =
                    prepareChars(encodedString)
                decodedString = key.let { decodeString(it, preparedEncodedCharArray) }
                strings[index] = decodedString
                index++
                i = encodedStringEndIndex
                // Inside a block, the char at i gives the next chunk's length and the loop
                // continues. At a block's end, lastBlock decides whether to stop or to switch.
                if (i < numOfStrings) {
                    encodedChar = encodedStringsArray[i]
                    continue
                }
                if (lastBlock) {
                    break
                }
                // The switch resets i to -1 but keeps index, so the second block's strings fill
                // the slots after the first block's. The while condition is checked again after
                // the switch, so an empty second block ends the loop.
                encodedStringsArray = ""
                numOfStrings = encodedStringsArray.length
                encodedChar = '\u0003'
                i = -1
                key = 24
                lastBlock = true
            }
            decodedStrings = strings
        }

        private fun prepareChars(str: String): CharArray {
            val charArray = str.toCharArray()
            // A one-char chunk gets an extra XOR with 17 before the positional pass.
            if (charArray.size < 2) {
                val first = charArray[0]
                charArray[0] = first.code.xor(17).toChar()
            }
            return charArray
        }

        // XORs every char with the key and a constant chosen by its position
        private fun decodeString(index: Int, encodedCharArray: CharArray): String {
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
                // The constant is chosen by i mod 7, so positions 0 and 7 share it. It is combined
                // with the key before XORing the char in place.
                val magicChar = when (y) {
                    0 -> 123
                    1 -> 20
                    2 -> 85
                    3 -> 23
                    4 -> 80
                    5 -> 50
                    else -> 17
                }
                val decodedChar = t.code.xor(h.xor(magicChar)).toChar()
                s[i] = decodedChar
                i += 1
            }
        }
    }
}
