package compose.components.layout

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import jewel.getUnit

public fun getTitleIconContent(
    spacer: Dp = getUnit(0.75),
    icon: @Composable (String) -> Unit
): Map<String, InlineTextContent> = mapOf(
    stringTable[4] to InlineTextContent(
        Placeholder(
            (spacer.value + ItemTitleIconSize.value).sp,
            ItemTitleIconSize.value.sp,
            PlaceholderVerticalAlign.TextCenter
        )
    ) { id ->
        Row {
            Spacer(Modifier.width(spacer))
            Resizer(ItemTitleIconSize) {
                icon(id)
            }
        }
    }
)

// Flips a single-character entry before it is decoded.
private fun prepareChars(s: String): CharArray {
    val cs = s.toCharArray()
    if (cs.size < 2) {
        cs[0] = (cs[0].code xor 0x39).toChar()
    }
    return cs
}

// XORs every character with the key and a repeating seven-value pattern.
private fun decodeChars(key: Int, cs: CharArray): String {
    for (index in cs.indices) {
        val mask = when (index % 7) {
            0 -> 69
            1 -> 45
            2 -> 91
            3 -> 17
            4 -> 122
            5 -> 105
            else -> 57
        }
        cs[index] = (cs[index].code xor (key xor mask)).toChar()
    }
    return String(cs).intern()
}
