/*
 * Builds the description column for the shell-script setting. When the flag is on, a translated
 * text entry comes first. In every case a second entry holds a ShellScriptLink, which gets the
 * same flag, translator and statistics manager. The text comes from a companion string table
 * filled once, when the companion is initialized.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.form.DescriptionEntry
import org.xnap.commons.i18n.I18n

internal class ShellScriptDescriptionColumn(
    private val shellScriptEnabled: Boolean,
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager,
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The text entry is added only when the flag is on, so when it is off the link entry is
        // the column's only child.
        if (shellScriptEnabled) {
            DescriptionEntry(
                i18n.tr(strings[0]),
            )
        }

        DescriptionEntry {
            ShellScriptLink(
                shellScriptEnabled = shellScriptEnabled,
                i18n = i18n,
                statisticsManager = statisticsManager,
            )
        }
    }

    companion object {
        // Encoded entries are length-prefixed; the first length is implicit.
        private val strings: Array<String?> = arrayOfNulls<String>(3).also { result ->
            val encoded = ""
            var count = 0
            // Worked example: with a first length of 35, the first entry spans indices 0 to 34 and
            // index moves to 35. The character there gives the next length, and the next entry
            // starts at 36.
            var length = '#'.code
            var index = -1
            if (encoded.isEmpty()) return@also result.fill("")
            while (true) {
                index++
                result[count++] = decode(7, encoded.substring(index, index + length))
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
                chars[0] = (chars[0].code xor 0x50).toChar()
            }
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 28
                    1 -> 1
                    2 -> 75
                    3 -> 24
                    4 -> 15
                    5 -> 122
                    else -> 80
                }
                // Each character is XORed with the key combined with a mask picked by its position
                // modulo seven, so the mask pattern repeats every seven characters.
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
