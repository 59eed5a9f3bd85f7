/*
 * Builds the Expand icon on first read and caches it in expandCache. The icon is a single stroked
 * chevron, not a filled shape. Its name, labels[0], comes from a two-entry table decoded once at
 * static initialization with the same chunk walk, single-character unmask and cyclic XOR used by
 * the other icons.
 */
@file:JvmName("ExpandKt")

package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

import jewel.icons.Icon

private var expandCache: ImageVector? = null

public val Icon.Expand: ImageVector
    get() {
        if (expandCache != null) {
            return expandCache!!
        }
        // Builds the vector named labels[0] with a single stroked path.
        expandCache = ImageVector.Builder(labels[0], 24.dp, 24.dp, 24f, 24f).addPath(
            pathData =
                PathBuilder().apply {
                        // Three points with no close(): an open ">" chevron with its tip at (16,
                        // 12). The fill colour has zero alpha and the stroke is 2 wide with butt
                        // caps, so only the line shows.
                        moveTo(9.0f, 19.0f)
                        lineTo(16.0f, 12.0f)
                        lineTo(9.0f, 5.0f)
                    }
                    .nodes,
            pathFillType = NonZero,
            name = "",
            fill = SolidColor(Color(0x00000000)),
            fillAlpha = 1f,
            stroke = SolidColor(Color(0xFF19191C)),
            strokeAlpha = 1f,
            strokeLineWidth = 2.0f,
            strokeLineCap = Butt,
            strokeLineJoin = Miter,
            strokeLineMiter = 4f,
        )
        .build()
        return expandCache!!
    }

// Label strings are kept encoded and decoded once when the file is loaded.
@Suppress("UNCHECKED_CAST")
private val labels: Array<String> = run {
    val table = arrayOfNulls<String>(2)
    var count = 0
    val data = ""
    val length = data.length
    // The first chunk length is 6.
    var chunk = 6
    var offset = -1
    while (true) {
        offset++
        if (data.isEmpty()) return@run Array(2) { "" }
        // Decoding uses key 23.
        table[count++] = decodeLabel(23, unmaskChars(data.substring(offset, offset + chunk)))
        offset += chunk
        if (offset >= length) {
            break
        }
        // The next chunk length is stored inline as a character.
        chunk = data[offset].code
    }
    table as Array<String>
}

private fun unmaskChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        // A one-character chunk is additionally XORed with 0x47.
        chars[0] = (chars[0].code xor 0x47).toChar()
    }
    return chars
}

private fun decodeLabel(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // At index 0 the mask is 56, and 23 xor 56 = 47.
        val mask = when (index % 7) {
            0 -> 56
            1 -> 107
            2 -> 38
            3 -> 111
            4 -> 24
            5 -> 60
            else -> 71
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
