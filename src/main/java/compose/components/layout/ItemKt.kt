@file:JvmName("ItemKt")

package compose.components.layout

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING

// Decodes the packed string segments into the shared lookup table.
private val stringTable: Array<String> = run {
    val table = arrayOfNulls<String>(37)
    var count = 0
    var source = ""
    var length = source.length
    var segmentLength = '%'.code
    var index = -1
    var key = 118
    var secondPart = false
    index++
    var segment = source.substring(index, index + segmentLength)
    while (true) {
        table[count++] = decodeString(key, splitChars(segment))
        index += segmentLength
        if (index < length) {
            segmentLength = source[index].code
        } else if (secondPart) {
            break
        } else {
            source = ""
            length = source.length
            segmentLength = '8'.code
            index = -1
            key = 116
            secondPart = true
        }
        index++
        segment = source.substring(index, index + segmentLength)
    }
    @Suppress("UNCHECKED_CAST")
    table as Array<String>
}

private val TitleIconContentKey: String = stringTable[4]

val DefaultItemVerticalPadding: Dp = 1.unit

val DefaultItemHorizontalPadding: Dp = APP_HORIZONTAL_PADDING

val DefaultItemContentPadding: PaddingValues =
    PaddingValues(horizontal = DefaultItemHorizontalPadding, vertical = DefaultItemVerticalPadding)

val ItemTitleIconSize: Dp = 1.5.unit

@Composable
fun ItemHorizontalDelimiter() {
    Spacer(Modifier.width(0.5.unit))
}
