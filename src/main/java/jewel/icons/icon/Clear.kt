/*
 * Defines the clear icon, an X shape, as a 24 by 24 dp ImageVector built from one twelve-segment
 * outline. The getter builds the vector on its first call, stores it in a file-private variable
 * and returns that instance from then on. Its name comes from slot 1 of a string table that is
 * filled at file initialization by walking length-prefixed chunks through maskShortChunk and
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

public val Icon.Clear: ImageVector
    get() {
        // Reuse the cached vector so the path is built only once.
        if (_clear != null) {
            return _clear!!
        }
        _clear = Builder(name = decodedStrings[1], defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24.0f,
                viewportHeight = 24.0f).apply {
            // A single outline traced around both strokes at once, so the crossing needs no
            // overlap and EvenOdd fills it solidly.
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f, strokeLineCap =
                    StrokeCap.Butt, strokeLineJoin = StrokeJoin.Miter, strokeLineMiter = 4.0f, pathFillType =
                    EvenOdd) {
                // Each stroke is 2 units wide at 45 degrees, shown by corners such as 4.293 and
                // 5.707 (12 minus or plus 1.414 offsets). The inner notches sit 1.414 from the
                // centre, for example (12, 10.586) and (10.586, 12).
                moveTo(19.707f, 5.707f)
                lineTo(18.293f, 4.293f)
                lineTo(12.0f, 10.586f)
                lineTo(5.707f, 4.293f)
                lineTo(4.293f, 5.707f)
                lineTo(10.586f, 12.0f)
                lineTo(4.293f, 18.293f)
                lineTo(5.707f, 19.707f)
                lineTo(12.0f, 13.414f)
                lineTo(18.293f, 19.707f)
                lineTo(19.707f, 18.293f)
                lineTo(13.414f, 12.0f)
                lineTo(19.707f, 5.707f)
                close()
            }
        }
        .build()
        return _clear!!
    }

private var _clear: ImageVector? = null

// String table of this file, decoded once from length-prefixed chunks.
@Suppress("UNCHECKED_CAST")
private val decodedStrings: Array<String> = run {
    val result = arrayOfNulls<String>(2)
    var index = 0
    val encoded = ""
    val length = "".length
    var chunkLength = '\u0006'.code
    var position = -1
    while (true) {
        position++
        if (encoded.isEmpty()) return@run Array(2) { "" }
        // Each decoded chunk goes into the next slot; the table has room for two.
        result[index++] = unmaskChunk(12, maskShortChunk(encoded.substring(position, position + chunkLength)))
        position += chunkLength
        if (position >= length) {
            break
        }
        chunkLength = encoded[position].code
    }
    result as Array<String>
}

/**
 * Only a one-character chunk has its character XORed with an extra fixed value.
 */
private fun maskShortChunk(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x3d).toChar()
    }
    return chars
}

/**
 * Each character is XORed with key XOR a mask that repeats every seven positions; the result is
 * interned so equal strings share an instance.
 */
private fun unmaskChunk(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
        val mask = when (position % 7) {
            0 -> 20
            1 -> 29
            2 -> 51
            3 -> 109
            4 -> 65
            5 -> 42
            else -> 61
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
