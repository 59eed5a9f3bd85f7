/*
 * Renders one translated label inside a row. Invoking the instance with a RowScope takes the first
 * entry of a companion string table, passes it through the injected I18n translator and shows the
 * result with Label; the table is built once, when the companion is initialized.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Label
import org.xnap.commons.i18n.I18n

internal class LabelRowContent(
    private val i18n: I18n,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        Label(i18n.tr(strings[0]))
    }

    companion object {
        // Encoded entries are length-prefixed; the first length is implicit.
        private val strings: Array<String?> = arrayOfNulls<String>(3).also { result ->
            val encoded = ""
            var count = 0
            var length = 0x10
            var index = -1
            // An empty encoded text skips the loop and sets all three slots to empty strings, so a
            // lookup such as strings[0] never returns null on that path.
            if (encoded.isEmpty()) return@also result.fill("")
            while (true) {
                // Index starts at -1, so this increment lands on 0 for the first entry; for each
                // later entry it steps past the length character read at the end of the loop.
                index++
                result[count++] = decode(115, encoded.substring(index, index + length))
                index += length
                if (index >= encoded.length) {
                    break
                }
                length = encoded[index].code
            }
        }

        private fun decode(key: Int, encoded: String): String {
            val chars = encoded.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x53).toChar()
            }
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 12
                    1 -> 69
                    2 -> 46
                    3 -> 19
                    4 -> 54
                    5 -> 72
                    else -> 83
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
