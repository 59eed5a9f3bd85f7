/*
 * Shows a link, inside a description entry, that opens the tool's install folder through the OS
 * integration. Its label is entry 1 of a string table built once, when this file's top-level
 * values are first used. The table is built by cutting a packed string into chunks, each preceded
 * by a character whose code gives the next chunk's length. Each chunk then goes through a
 * single-character XOR and a position-cycled XOR before being interned.
 */
package compose.views.tools.installed.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import compose.components.LinkButton
import compose.components.form.DescriptionEntry
import org.xnap.commons.i18n.I18n

@Composable
internal fun OpenToolPathLink(
    i18n: I18n,
    osIntegration: OSIntegrationManager,
    tool: ApplicationManagerModelLocalEntryModel
) {
    DescriptionEntry {
        // The lambda reads tool.fullPath only when clicked, so it uses the path current at click
        // time.
        LinkButton(i18n.tr(strings[1]), { osIntegration.openPath(tool.fullPath) })
    }
}

private val strings = loadStrings()

// Splits the encrypted blob into its length-prefixed parts and decrypts each of them
private fun loadStrings(): Array<String?> {
    val result = arrayOfNulls<String>(3)
    var count = 0
    val blob = ""
    val length = blob.length
    var chunk = '\u0016'
    var pos = -1
    // Empty packed input yields three empty strings, so strings[1] is never null.
    if (blob.isEmpty()) return Array<String?>(3) { "" }
    // pos starts at -1 and the first length comes from the initial chunk value. Example with first
    // length 2 and a 6-char blob holding a length char of code 3: take [0,2), pos=2, read length
    // 3, pos=3, take [3,6), pos=6 ≥ 6, stop. More than three chunks would overflow result.
    while (true) {
        pos++
        result[count++] = blob.substring(pos, pos + chunk.code).decrypt(12)
        pos += chunk.code
        if (pos >= length) break
        chunk = blob[pos]
    }
    return result
}

private fun String.xorToChars() =
        toCharArray().let {
            // Only a one-character chunk gets this extra XOR with 120; a zero-length chunk would
            // throw here, since it[0] does not exist.
            if (it.size < 2) it[0] = it[0].toInt().xor(120).toChar()
            it
        }

private fun String.decrypt(key: Int) = xorToChars().xorChars(key).concatToString().intern()

private fun CharArray.xorChars(key: Int): CharArray {
    var i5 = 0
    while (size > i5) {
        // The mask repeats every 7 positions and each char is XORed with key xor mask. With key
        // 12, positions 0 and 7 both use 12 xor 7 = 11. The array is changed in place and
        // returned.
        val mask = when (i5 % 7) {
            0 -> 7
            1 -> 99
            2 -> 99
            3 -> 4
            4 -> 100
            5 -> 103
            else -> 120
        }
        this[i5] = this[i5].toInt().xor(key xor mask).toChar()
        i5++
    }
    return this
}
