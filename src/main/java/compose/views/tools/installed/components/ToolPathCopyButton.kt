/*
 * Shows a button that copies the tool's full path to the clipboard, labelled with entry 1 of a
 * string table decoded once when this file's values are first used. The decoder splits a packed
 * string into chunks, each prefixed by a character whose code is the chunk's length. A
 * one-character chunk is XORed with 65, then every character is XORed with 15 combined with a
 * value that cycles every 7 positions.
 */
package compose.views.tools.installed.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import components.CopyToClipboardButton
import org.xnap.commons.i18n.I18n

@Composable
internal fun ToolPathCopyButton(tool: ApplicationManagerModelLocalEntryModel, i18n: I18n) {
    // fullPath is passed as the text to copy, and the translated string is passed as the button's
    // label.
    CopyToClipboardButton(tool.fullPath, i18n.tr(strings[1]))
}

private val strings = loadStrings()

// Splits the encrypted blob into its length-prefixed parts and decrypts each of them
private fun loadStrings(): Array<String?> {
    val result = arrayOfNulls<String>(2)
    var count = 0
    val blob = ""
    val length = blob.length
    var chunk = '!'
    var pos = -1
    // Empty packed input yields two empty strings, so strings[1] is never null.
    if (blob.isEmpty()) return Array<String?>(2) { "" }
    // Starts at pos -1 with first length 33; each round skips the length char, takes that many
    // chars, then reads the next length. More than two chunks would overflow result.
    while (true) {
        pos++
        result[count++] = decryptString(15, xorToChars(blob.substring(pos, pos + chunk.code)))
        pos += chunk.code
        if (pos >= length) break
        chunk = blob[pos]
    }
    return result
}

private fun xorToChars(s: String) =
        s.toCharArray().let {
            if (it.size < 2) it[0] = it[0].toInt().xor(65).toChar()
            it
        }

private fun decryptString(i: Int, cs: CharArray): String {
    var c: Char
    var i2: Int
    var size: Int = cs.size
    var i5: Int = 0
    loop@
    while (true) {
        // Returns once every position is processed; the result is interned.
        if (size <= i5) return String(cs).intern()
        // The value to XOR with is i xor a per-position constant that repeats every 7 chars. With
        // i=15, position 0 uses 15 xor 110 = 97 and position 1 uses 15 xor 16 = 31.
        when (i5 % 7) {
            0 -> {
                c = cs[i5]
                i2 = i xor 110
            }

            1 -> {
                c = cs[i5]
                i2 = i xor 16
            }

            2 -> {
                c = cs[i5]
                i2 = i xor 74
            }

            3 -> {
                c = cs[i5]
                i2 = i xor 58
            }

            4 -> {
                c = cs[i5]
                i2 = i xor 111
            }

            5 -> {
                c = cs[i5]
                i2 = i xor 100
            }

            else -> {
                c = cs[i5]
                i2 = i xor 65
            }
        }
        // This inner loop runs exactly once per char: it writes the char, advances i5 and jumps
        // back to the outer loop.
        while (true) {
            cs[i5] = c.toInt().xor(i2).toChar()
            i5++
            continue@loop
        }
    }
}
