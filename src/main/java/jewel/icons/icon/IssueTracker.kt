/*
 * Builds a 24×24 vector icon once, exposes it as an extension property on Icon, and keeps it in a
 * private cache. A private string table is filled once when the file loads: a length-prefixed
 * source is split into chunks, and decodeChars and decodeString unmask each chunk. The table's
 * second entry names the image. The first read of issueTracker draws five solid-filled paths and
 * stores the result, and later reads return that stored instance.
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
 * Null until the getter first builds the icon, then holds it for reuse.
 */
private var _issueTracker: ImageVector? = null

// Decodes the length-prefixed string table into its entries.
private val strings: Array<String> =
    run {
        var offset = 0
        val array = Array<String>(2) { "" }
        val string = ""
        val length = string.length
        // Length of the first chunk; every later chunk length is read from the character just
        // before that chunk.
        var charCode = 6
        // Starts at -1 so the first chunk begins at index 0; e.g. chunk one spans 0..5, index 6
        // holds the next length, and chunk two starts at 7.
        var stringOffset = -1
        while (true) {
            val stringStart: Int = stringOffset + 1
            val key = 87
            // An empty source returns the two-slot array with its default entries and decodes
            // nothing.
            if (string.isEmpty()) return@run array
            val decodeChars = decodeChars(string.substring(stringStart, stringStart + charCode))

            val decodedString = decodeString(key, decodeChars)
            array[offset++] = decodedString
            stringOffset = stringStart + charCode

            // Ends once a chunk reaches the source length, so no length character is read past the
            // end.
            if (stringOffset >= length) {
                break
            }

            charCode = string[stringOffset].code
        }

        array
    }

public val Icon.issueTracker: ImageVector
    get() {
        val cached = _issueTracker
        if (cached != null) {
            return cached
        }

        // The dp size matches the 24×24 viewport, so path coordinates map one to one onto dp; the
        // second table entry becomes the vector's name.
        return ImageVector.Builder(strings[1], 24.dp, 24.dp, 24f, 24f).apply {
            // The first four paths are corner pieces, each with one quarter-round corner of radius
            // 2; this one runs (8,4) to (5,4), down to y 6, across to x 10, then curves back
            // around (8,6).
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
                moveTo(8f, 4f)
                horizontalLineTo(5f)
                verticalLineTo(6f)
                horizontalLineTo(10f)
                curveTo(10f, 4.8954f, 9.1046f, 4f, 8f, 4f)
                close()
            }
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
                moveTo(19f, 4f)
                horizontalLineTo(16f)
                curveTo(14.8954f, 4f, 14f, 4.8954f, 14f, 6f)
                horizontalLineTo(19f)
                verticalLineTo(4f)
                close()
            }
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
                moveTo(4f, 22f)
                verticalLineTo(18f)
                curveTo(4f, 16.8954f, 4.8954f, 16f, 6f, 16f)
                verticalLineTo(22f)
                horizontalLineTo(4f)
                close()
            }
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
                moveTo(18f, 16f)
                verticalLineTo(22f)
                horizontalLineTo(20f)
                verticalLineTo(18f)
                curveTo(20f, 16.8954f, 19.1046f, 16f, 18f, 16f)
                close()
            }
            // The central body has an arc across the top from about (12,6) to (16.573,9), arms at
            // y 9..11 spanning x 4 to 20, and sides at x 7 and 17 running down to y 15.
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
                moveTo(11.9995f, 5.9998f)
                curveTo(13.9855f, 5.9998f, 15.7821f, 7.1783f, 16.573f, 9f)
                horizontalLineTo(20f)
                verticalLineTo(11f)
                horizontalLineTo(17f)
                verticalLineTo(15f)
                // Control points offset by 2.7614, about 0.5523 × 5, approximate a quarter circle
                // of radius 5 around (12,15); this curve and the next form a rounded bottom
                // joining the sides.
                curveTo(17f, 17.7614f, 14.7614f, 20f, 12f, 20f)
                curveTo(9.2386f, 20f, 7f, 17.7614f, 7f, 15f)
                verticalLineTo(11f)
                horizontalLineTo(4f)
                verticalLineTo(9f)
                horizontalLineTo(7.426f)
                curveTo(8.217f, 7.1783f, 10.0135f, 5.9998f, 11.9995f, 5.9998f)
                close()
            }
        }.build().also { _issueTracker = it }
    }

/**
 * Returns the chunk unchanged unless it has fewer than two characters; in that case its first
 * character is XORed with 63.
 */
private fun decodeChars(string: String): CharArray {
    val charArray = string.toCharArray()
    if (charArray.size < 2) {
        charArray[0] = (charArray[0].code xor 63).toChar()
    }
    return charArray
}

/**
 * XORs each character in place with key combined with a value chosen by index modulo 7, so index 8
 * uses the same value as index 1, then returns the interned string.
 */
private fun decodeString(key: Int, chars: CharArray): String {
    var loopIndex = 0
    val length = chars.size
    while (loopIndex < length) {
        val char = chars[loopIndex]
        val codeKey = when (loopIndex % 7) {
            5 -> 98
            1 -> 8
            0 -> 115
            6 -> 63
            4 -> 70
            3 -> 38
            2 -> 94
            else -> 63
        }
        chars[loopIndex] = (char.code xor (key xor codeKey)).toChar()
        loopIndex += 1
    }
    return String(chars).intern()
}
