/*
 * Renders a primary button with a small end padding that runs the supplied update callback on
 * click. Its label is translated from the first key of a companion table. A private decoder builds
 * that table once by reading length-prefixed segments and unmasking each with key 4 and a
 * seven-entry table.
 */
package compose.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jewel.Button
import jewel.unit
import org.xnap.commons.i18n.I18n

class UpdateButton(
    private val i18n: I18n,
    private val updateApplication: () -> Unit
) {
    companion object {
        private val labelKeys = run { "".decodeXor(4) }
    }

    @Composable
    operator fun invoke() {
        Button(
            i18n.tr(labelKeys[0]),
            onClick = updateApplication,
            modifier = Modifier.padding(end = 0.5.unit),
            primary = true
        )
    }
}

// Splits the length-prefixed blob into entries and unmasks each one.
private fun String.decodeXor(key: Int): Array<String> {
    val table = intArrayOf(8, 92, 83, 19, 5, 13, 105)
    val result = arrayOfNulls<String>(2)
    var count = 0
    // The first segment is six chars long; each later length is read from the char after the
    // previous segment.
    var segmentLength = 6
    var pos = -1
    // An empty receiver returns two empty entries without reading any chars.
    if (isEmpty()) return Array(2) { "" }
    while (true) {
        pos++
        val chars = substring(pos, pos + segmentLength).toCharArray()
        // single-character entries carry an extra mask
        if (chars.size < 2) {
            // Applied only to one-char segments, before the shared key mask below.
            chars[0] = (chars[0].code xor 0x69).toChar()
        }
        for (index in chars.indices) {
            chars[index] = (chars[index].code xor (key xor table[index % 7])).toChar()
        }
        // Interned entries are stored in order, and the result array holds at most two.
        result[count++] = String(chars).intern()
        pos += segmentLength
        if (pos >= length) {
            break
        }
        segmentLength = this[pos].code
    }
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}
