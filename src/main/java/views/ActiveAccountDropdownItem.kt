/*
 * Wraps an account as a dropdown row; its composable invoke on a RowScope renders
 * AccountDropdownItem for that account. The companion decodes one string when the class
 * initializes: prepareChars XORs a lone char with 10, then decodeString XORs every char with key
 * 33 combined with a constant chosen by its position, and the result is interned.
 */
package views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.accounts.JetBrainsAccount

internal class ActiveAccountDropdownItem(private val activeAccount: JetBrainsAccount) {

    @Composable
    fun RowScope.invoke() {
        AccountDropdownItem(activeAccount)
    }

    companion object {
        private val scopeName = decodeString(33, prepareChars(""))

        private fun prepareChars(str: String): CharArray {
            val charArray = str.toCharArray()
            // Only an array of exactly one char is changed; an empty array passes through
            // unchanged.
            if (charArray.size == 1) {
                val first = charArray[0]
                charArray[0] = first.code.xor(10).toChar()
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
                // The loop ends once i reaches the array size, and an empty array returns at once.
                if (l <= i + 0) {
                    return String(s).intern()
                }
                val t = s[i]
                val h = r
                val y = i % 7
                val magicChar = when (y) {
                    0 -> 8
                    1 -> 116
                    2 -> 83
                    3 -> 51
                    4 -> 27
                    5 -> 82
                    else -> 10
                }
                // Worked example: at i = 4 the constant is 27, and 33 xor 27 = 58, so that char is
                // XORed with 58.
                val decodedChar = t.code.xor(h.xor(magicChar)).toChar()
                s[i] = decodedChar
                i += 1
            }
        }
    }
}
