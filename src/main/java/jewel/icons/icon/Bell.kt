/*
 * Defines the bell icon as a 24 by 24 dp ImageVector made of a filled bell body and a separate
 * clapper below it. The getter builds the vector once, caches it in a file-private variable and
 * returns the cached instance on every later read. The vector's name is taken from a string table
 * built during file initialization. That table walks length-prefixed chunks of encoded text
 * through prepareChars and decodeString, which are file-private copies with their own constants.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

/**
 * Cache for the built vector; null until the first read of the getter.
 */
private var _bell: ImageVector? = null

// Decoded string constants of this file
private val strings: Array<String> = run {
    val decoded = arrayOfNulls<String>(2)
    var index = 0
    val encoded = ""
    val length = "".length
    // Length of the first chunk; each later length is read from the encoded text itself.
    var chunkLength = 4
    var pos = -1
    while (true) {
        // The increment moves from -1 to 0 on the first pass, and past the length character on
        // later passes.
        pos++
        if (encoded.isEmpty()) return@run Array(2) { "" }
        decoded[index++] = decodeString(110, prepareChars(encoded.substring(pos, pos + chunkLength)))
        pos += chunkLength
        // Reaching the end of the text ends the table; otherwise the character at pos gives the
        // next chunk's length.
        if (pos >= length) {
            break
        }
        chunkLength = encoded[pos].code
    }
    @Suppress("UNCHECKED_CAST")
    decoded as Array<String>
}

val Icon.bell: ImageVector
    get() {
        if (_bell != null) {
            return _bell!!
        }

        // The viewport matches the 24 dp default size, so path coordinates are effectively in dp.
        _bell = ImageVector.Builder(
            name = strings[0],
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // Bell body: sloped straight sides from the shoulders down to a flat base at y = 17,
            // spanning x 4 to 20, closed by two curves that meet at the top point (12, 3).
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(7.991f, 5.8252f)
                    lineTo(4f, 17f)
                    horizontalLineTo(20f)
                    lineTo(16.009f, 5.8252f)
                    curveTo(15.4039f, 4.131f, 13.7991f, 3f, 12f, 3f)
                    curveTo(10.2009f, 3f, 8.5961f, 4.131f, 7.991f, 5.8252f)
                    close()
                }.nodes,
                pathFillType = PathFillType.NonZero,
                name = "",
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
            )
            // Clapper: a flat top at y = 19 from x = 9 to x = 15, rounded down to about y = 21.92
            // at the centre. It sits 2 units below the body, leaving a gap.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(12f, 21.9231f)
                    curveTo(10.3645f, 21.944f, 9.0215f, 20.6355f, 9f, 19f)
                    horizontalLineTo(15f)
                    curveTo(14.9785f, 20.6355f, 13.6355f, 21.944f, 12f, 21.9231f)
                    close()
                }.nodes,
                pathFillType = PathFillType.NonZero,
                name = "",
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
            )
        }.build()

        return _bell!!
    }

/**
 * Only a single-character chunk gets its character XORed with an extra fixed value.
 */
private fun prepareChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x6c).toChar()
    }
    return chars
}

/**
 * Each character is XORed with key XOR a mask chosen by index modulo 7, so the mask pattern
 * repeats every seven characters. The string is interned before it is returned.
 */
private fun decodeString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 42
            1 -> 82
            2 -> 88
            3 -> 89
            4 -> 119
            5 -> 12
            else -> 108
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
