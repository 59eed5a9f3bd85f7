/*
 * Defines the checkmark icon as a 24 by 24 dp ImageVector made of a single closed polygon: a short
 * arm down to a bottom vertex and a long arm rising to the upper right. The getter caches the
 * built vector in a file-private variable and reuses it afterwards. Its name comes from slot 1 of
 * a string table that is decoded once from length-prefixed chunks through maskShortChunk and
 * unmaskChunk.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.EvenOdd
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

public val Icon.Checkmark: ImageVector
    get() {
        // After the first read, the stored instance is returned without rebuilding it.
        if (_checkmark != null) {
            return _checkmark!!
        }
        _checkmark = Builder(name = decodedStrings[1], defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth =
                24.0f, viewportHeight = 24.0f).apply {
            // EvenOdd is used, but this single non-self-crossing outline fills the same way under
            // either rule.
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f, strokeLineCap =
                    StrokeCap.Butt, strokeLineJoin = StrokeJoin.Miter, strokeLineMiter = 4.0f, pathFillType =
                    EvenOdd) {
                // Each arm is 2 units thick: for example, (2.293, 14.291) to (3.707, 12.877) moves
                // 1.414 on each axis, a width of 2 across a 45 degree arm. The bottom vertex is at
                // (8.416, 20.414) and the inner corner sits 2.828 above it, at y = 17.586.
                moveTo(8.416f, 20.414f)
                lineTo(2.293f, 14.291f)
                lineTo(3.707f, 12.877f)
                lineTo(8.416f, 17.586f)
                lineTo(21.209f, 4.793f)
                lineTo(22.623f, 6.207f)
                lineTo(8.416f, 20.414f)
                close()
            }
        }
        .build()
        return _checkmark!!
    }

private var _checkmark: ImageVector? = null

// String table of this file, decoded once from length-prefixed chunks.
@Suppress("UNCHECKED_CAST")
private val decodedStrings: Array<String> = run {
    val result = arrayOfNulls<String>(2)
    var index = 0
    val encoded = ""
    val length = "".length
    // The first chunk is 6 characters long; each later length is read from the text.
    var chunkLength = '\u0006'.code
    var position = -1
    while (true) {
        // The position starts at 0 on the first pass and skips the length character on each later
        // pass.
        position++
        if (encoded.isEmpty()) return@run Array(2) { "" }
        result[index++] = unmaskChunk(105, maskShortChunk(encoded.substring(position, position + chunkLength)))
        position += chunkLength
        if (position >= length) {
            break
        }
        chunkLength = encoded[position].code
    }
    result as Array<String>
}

/**
 * Applies an extra fixed XOR only when the chunk is a single character.
 */
private fun maskShortChunk(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0xb).toChar()
    }
    return chars
}

/**
 * Each character is XORed with key XOR a mask chosen by index modulo 7, so the pattern repeats
 * after seven characters. The string is interned before it is returned.
 */
private fun unmaskChunk(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
        val mask = when (position % 7) {
            0 -> 20
            1 -> 20
            2 -> 67
            3 -> 49
            4 -> 127
            5 -> 112
            else -> 11
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
