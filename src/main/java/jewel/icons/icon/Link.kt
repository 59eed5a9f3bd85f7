/*
 * Defines a cached 24×24 link icon as an extension property on Icon. It is drawn from two
 * solid-filled paths that have the same shape, each a rounded band mirrored through the centre. A
 * private string table is filled once when the file loads, by splitting a length-prefixed source
 * and unmasking each chunk. Its second entry names the built image, and _link keeps the first
 * built instance for every later read.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

/**
 * Null until the first getter call builds the icon.
 */
private var _link: ImageVector? = null

// Decodes the length-prefixed string table into its entries.
private val strings: Array<String> =
    run {
        var offset = 0
        val array = Array<String>(2) { "" }
        val string = ""
        val length = string.length
        // The first chunk is six characters long; the character after each chunk gives the next
        // chunk's length.
        var charCode = 6
        var stringOffset = -1
        while (true) {
            val stringStart: Int = stringOffset + 1
            val key = 61
            // An empty source returns both slots with their defaults and runs no decoding.
            if (string.isEmpty()) return@run array
            val decodeChars = decodeChars(string.substring(stringStart, stringStart + charCode))

            val decodedString = decodeString(key, decodeChars)
            array[offset++] = decodedString
            stringOffset = stringStart + charCode

            if (stringOffset >= length) {
                break
            }

            charCode = string[stringOffset].code
        }

        array
    }

public val Icon.link: ImageVector
    get() {
        val cached = _link
        if (cached != null) {
            return cached
        }

        // The size in dp equals the viewport, so a path unit is one dp.
        return ImageVector.Builder(strings[1], 24.dp, 24.dp, 24f, 24f).apply {
            // This is the upper-right link, a curved hook from (17.9988,4) whose straight edges
            // from (16.6988,16.2) to (15.2988,14.8) and from (11.6988,11.2) to (10.2988,9.8) cut
            // its ends off diagonally.
            path(
                fill = SolidColor(Color(4279834908)),
                stroke = null,
                fillAlpha = 1f,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(17.9988f, 4f)
                curveTo(19.1988f, 4f, 20.2988f, 4.5f, 21.1988f, 5.3f)
                curveTo(22.0988f, 6.2f, 22.4988f, 7.3f, 22.4988f, 8.5f)
                curveTo(22.4988f, 9.7f, 22.0988f, 10.8f, 21.1988f, 11.7f)
                lineTo(16.6988f, 16.2f)
                lineTo(15.2988f, 14.8f)
                lineTo(19.7988f, 10.3f)
                curveTo(20.7988f, 9.3f, 20.7988f, 7.7f, 19.7988f, 6.7f)
                curveTo(18.7988f, 5.7f, 17.1988f, 5.7f, 16.1988f, 6.7f)
                lineTo(11.6988f, 11.2f)
                lineTo(10.2988f, 9.8f)
                lineTo(14.7988f, 5.3f)
                curveTo(15.5988f, 4.5f, 16.7988f, 4f, 17.9988f, 4f)
                close()
            }
            // This is the lower-left link; each point is the first path's point reflected through
            // about (12.349,11.9), e.g. (17.9988,4) maps to (6.6992,19.7998).
            path(
                fill = SolidColor(Color(4279834908)),
                stroke = null,
                fillAlpha = 1f,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                moveTo(4.6992f, 16.7998f)
                curveTo(5.6992f, 17.7998f, 7.2992f, 17.7998f, 8.2992f, 16.7998f)
                lineTo(12.7992f, 12.2998f)
                lineTo(14.1992f, 13.6998f)
                lineTo(9.6992f, 18.1998f)
                curveTo(8.7992f, 19.0998f, 7.6992f, 19.4998f, 6.4992f, 19.4998f)
                curveTo(5.2992f, 19.4998f, 4.1992f, 19.0998f, 3.2992f, 18.1998f)
                // Sweeps around the far-left end from (3.2992,18.1998) to (3.2992,11.7998), the
                // widest point of this link.
                curveTo(1.4992f, 16.3998f, 1.4992f, 13.5998f, 3.2992f, 11.7998f)
                lineTo(7.7992f, 7.2998f)
                lineTo(9.1992f, 8.6998f)
                lineTo(4.6992f, 13.1998f)
                curveTo(3.6992f, 14.1998f, 3.6992f, 15.7998f, 4.6992f, 16.7998f)
                close()
            }
        }.build().also { _link = it }
    }

/**
 * Leaves chunks of two or more characters untouched; a shorter chunk has its first character XORed
 * with 113.
 */
private fun decodeChars(string: String): CharArray {
    val charArray = string.toCharArray()
    if (charArray.size < 2) {
        charArray[0] = (charArray[0].code xor 113).toChar()
    }
    return charArray
}

/**
 * Unmasks in place: the character at each index is XORed with key combined with the value selected
 * by index modulo 7, so positions seven apart share a mask; the result is interned.
 */
private fun decodeString(key: Int, chars: CharArray): String {
    var loopIndex = 0
    val length = chars.size
    while (loopIndex < length) {
        val char = chars[loopIndex]
        val codeKey = when (loopIndex % 7) {
            5 -> 45
            1 -> 20
            0 -> 95
            6 -> 113
            4 -> 26
            3 -> 66
            2 -> 33
            else -> 113
        }
        chars[loopIndex] = (char.code xor (key xor codeKey)).toChar()
        loopIndex += 1
    }
    return String(chars).intern()
}
