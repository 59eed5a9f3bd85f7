/*
 * Renders the hide entry of a project dropdown menu as a composable row lambda. The label text and
 * its single substitution pair come from a string table that the companion decodes once. The row
 * is bound to the ProjectHide action through MenuItemWithHotkey.
 */
package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.i18n.tra
import compose.navigation.ProjectHide
import org.xnap.commons.i18n.I18n
import views.MenuItemWithHotkey

class HideDropdownItemContent(
    private val i18n: I18n
) : @Composable (RowScope) -> Unit {
    companion object {
        // Obfuscated string table, split over two length-prefixed literals with their own first chunk length and key
        @Suppress("ConstPropertyName", "UNCHECKED_CAST")
        private val str : Array<String> = arrayOfNulls<String>(4).also { table ->
            var count = 0
            // Both literals write into one table through a shared count, so the second literal's
            // strings follow the first's. An empty literal ends the whole initialisation with
            // every slot blank, including slots an earlier literal filled.
            for ((encoded, firstChunk, key) in listOf(Triple("", 15, 94), Triple("", 29, 78))) {
                var chunk = firstChunk
                var pos = -1
                if (encoded.isEmpty()) return@also table.fill("")
                while (true) {
                    pos++
                    table[count++] = decode(key, mask(encoded.substring(pos, pos + chunk)))
                    // Walk: pos starts at -1, so with a first chunk of 15 the substring is 0 until
                    // 15 and pos moves to 15. The char there gives the next chunk length, and the
                    // next pos++ skips that length char.
                    pos += chunk
                    if (pos >= encoded.length) break
                    chunk = encoded[pos].code
                }
            }
        } as Array<String>

        private fun mask(text: String): CharArray {
            val chars = text.toCharArray()
            // One-char chunks get an extra XOR before the keyed decode.
            if (chars.size < 2) chars[0] = (chars[0].code xor 0x44).toChar()
            return chars
        }

        @Suppress("SpellCheckingInspection", "UNUSED_PARAMETER", "unused")
        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) chars[index] = (chars[index].code xor                   (key xor    when(    (index % 7)  ) {0 -> 47; 1 -> 1; 2 -> 109; 3-> 69; 4 -> 122; 5 -> 64; else -> 68 } )).toChar()
            return String(chars).intern()
        }
    }

    @Composable
    override fun invoke(scope: RowScope) {
        // The label comes from i18n.tra with one key-value pair.
        scope.MenuItemWithHotkey(i18n.tra(str[2], str[1] to str[3]), ProjectHide)
    }
}
