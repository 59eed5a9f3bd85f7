/*
 * Draws one open-with choice for a project as a row: the item's icon, its title at a fixed 192dp
 * width, and a trailing indicator slot. The icon is dimmed when the row is read-only. The slot
 * shows a checkmark only for the entry's default open item. Content descriptions come from a
 * string table that the companion decodes once.
 */
package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.OpenItem
import jewel.ImageFromDataUrl
import jewel.unit
import jewel.icons.icon.Checkmark

class OpenItemContent(
    private val readOnly: Boolean,
    private val item: OpenItem,
    private val entry: ApplicationManagerModelProjectEntry
) : @Composable (RowScope) -> Unit {
    companion object {
        // Obfuscated string table, decoded chunk by chunk from a length-prefixed literal
        @Suppress("ConstPropertyName", "UNCHECKED_CAST")
        private val str : Array<String> = arrayOfNulls<String>(3).also { table ->
            val encoded = ""
            var count = 0
            var chunk = 4
            var pos = -1
            // An empty literal leaves every slot as an empty string instead of running the chunk
            // walk.
            if (encoded.isEmpty()) return@also table.fill("")
            while (true) {
                pos++
                table[count++] = decode(36, mask(encoded.substring(pos, pos + chunk)))
                pos += chunk
                if (pos >= encoded.length) break
                // One char before each later chunk holds that chunk's length as its code. The
                // first chunk's length is fixed at 4.
                chunk = encoded[pos].code
            }
        } as Array<String>

        private fun mask(text: String): CharArray {
            val chars = text.toCharArray()
            // One-char chunks are XORed with 0x28 before the keyed decode.
            if (chars.size < 2) chars[0] = (chars[0].code xor 0x28).toChar()
            return chars
        }

        @Suppress("SpellCheckingInspection", "UNUSED_PARAMETER", "unused")
        private fun decode(key: Int, chars: CharArray): String {
            // Each char is XORed with the key combined with a value picked by its index mod 7, so
            // the pattern repeats every seven chars.
            for (index in chars.indices) chars[index] = (chars[index].code xor     (key xor      when( (index % 7)  ){ 0-> 31 ;1-> 3;2->  37; 3->100; 4-> 117;5-> 122; else -> 40  } ) ).toChar()
            return String(chars).intern()
        }
    }

    @Composable
    override fun invoke(itemScope: RowScope) {
        // Read-only rows use the medium content alpha; other rows draw the icon fully opaque.
        val alpha = if (readOnly) ContentAlpha.medium else 1f
        ImageFromDataUrl(
            item.iconUrl,
            str[0],
            modifier = Modifier.size(3.unit),
            alpha = alpha
        )

        Spacer(Modifier.width(1.unit))
        Text(
            item.title,
            Modifier.requiredWidth(192.dp)
        )

        Spacer(Modifier.width(1.unit))
        val indicatorModifier = Modifier.size(2.unit)
        if (item.key == entry.defaultOpenItemKey) {
            Icon(
                jewel.icons.Icon.Checkmark,
                str[2],
                indicatorModifier
            )
        } else {
            // A spacer the size of the checkmark keeps titles and trailing slots aligned across
            // default and non-default rows.
            Spacer(indicatorModifier)
        }
    }
}
