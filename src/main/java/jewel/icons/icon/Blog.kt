/*
 * Defines the blog icon as a 24 by 24 dp ImageVector: two curved bands that widen out from the
 * left edge, plus a small filled circle in the lower-left corner. The getter caches the built
 * vector in a file-private variable placed below it and reuses it on later reads. Its name is read
 * from slot 1 of a string table that is decoded during file initialization. Each length-prefixed
 * chunk passes through maskShortChunk and then unmaskChunk.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

public val Icon.Blog: ImageVector
    get() {
        // Return the cached instance so the vector is built only once.
        if (_blog != null) {
            return _blog!!
        }
        // The name is taken from slot 1 of the table, not slot 0.
        _blog = Builder(name = decodedStrings[1], defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24.0f,
                viewportHeight = 24.0f).apply {
            // Outer band: starts along the left edge at x = 4.1 between y 4 and 6.2, then sweeps
            // to a 2.2-wide foot at the bottom, between x 18.3 and 20.5 at y = 20.1.
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f, strokeLineCap =
                    StrokeCap.Butt, strokeLineJoin = StrokeJoin.Miter, strokeLineMiter = 4.0f, pathFillType =
                    NonZero) {
                moveTo(4.1f, 4.0f)
                verticalLineTo(6.2f)
                curveTo(11.6f, 6.8f, 17.5f, 12.7f, 18.3f, 20.1f)
                horizontalLineTo(20.5f)
                curveTo(19.7f, 11.5f, 12.8f, 4.6f, 4.1f, 4.0f)
                close()
            }
            // Inner band: the same form on a smaller radius, from y 10 to 12.2 on the left to x
            // 12.3 to 14.5 at the bottom.
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f, strokeLineCap =
                    StrokeCap.Butt, strokeLineJoin = StrokeJoin.Miter, strokeLineMiter = 4.0f, pathFillType =
                    NonZero) {
                moveTo(4.1f, 10.0f)
                verticalLineTo(12.2f)
                curveTo(8.3f, 12.7f, 11.6f, 16.0f, 12.3f, 20.1f)
                horizontalLineTo(14.5f)
                curveTo(13.8f, 14.8f, 9.5f, 10.5f, 4.1f, 10.0f)
                close()
            }
            // Dot: four curves form a circle of radius 2.2 centred at (5.7, 18.7).
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f, strokeLineCap =
                    StrokeCap.Butt, strokeLineJoin = StrokeJoin.Miter, strokeLineMiter = 4.0f, pathFillType =
                    NonZero) {
                moveTo(3.5f, 18.7f)
                curveTo(3.5f, 17.5f, 4.5f, 16.5f, 5.7f, 16.5f)
                curveTo(6.9f, 16.5f, 7.9f, 17.5f, 7.9f, 18.7f)
                curveTo(7.9f, 19.9f, 6.9f, 20.9f, 5.7f, 20.9f)
                curveTo(4.5f, 20.9f, 3.5f, 19.9f, 3.5f, 18.7f)
                close()
            }
        }
        .build()
        return _blog!!
    }

/**
 * Cache for the built vector; the getter above reads it, and it is null until the first call.
 */
private var _blog: ImageVector? = null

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
        // Starting at -1 makes the first position 0; later increments skip the length character.
        position++
        if (encoded.isEmpty()) return@run Array(2) { "" }
        // The decoded chunk fills the next slot, and index advances by one per chunk.
        result[index++] = unmaskChunk(69, maskShortChunk(encoded.substring(position, position + chunkLength)))
        position += chunkLength
        if (position >= length) {
            break
        }
        // The character right after each chunk gives the next chunk's length.
        chunkLength = encoded[position].code
    }
    // When the text is empty, the early return above yields a two-entry table of empty strings and
    // this cast is never reached.
    result as Array<String>
}

/**
 * Only a one-character chunk is XORed with an extra fixed value; longer chunks are returned as
 * they are.
 */
private fun maskShortChunk(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x1b).toChar()
    }
    return chars
}

/**
 * Each character is XORed with key XOR a mask that repeats every seven positions, and the result
 * is interned.
 */
private fun unmaskChunk(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
        val mask = when (position % 7) {
            0 -> 67
            1 -> 49
            2 -> 23
            3 -> 28
            4 -> 82
            5 -> 121
            else -> 27
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
