/*
 * Defines the account icon as a 24 by 24 dp ImageVector with two filled paths in one dark solid
 * color: a circular head and a body with rounded shoulders. The getter builds the vector on first
 * access, stores it in a file-private variable and returns that instance afterwards. The vector's
 * name comes from a private string table that is filled when the file's properties initialize.
 * Each length-prefixed chunk of encoded text is passed through prepareChars and then decodeString.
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
 * Holds the built vector; stays null until the getter first runs.
 */
private var _account: ImageVector? = null

// Decoded string constants of this file
private val strings: Array<String> = run {
    val decoded = arrayOfNulls<String>(2)
    var index = 0
    val encoded = ""
    val length = "".length
    // The first chunk's length is fixed here; each later chunk's length is read from the character
    // that follows the previous chunk.
    var chunkLength = 7
    var pos = -1
    while (true) {
        // pos starts at -1 so the first increment lands on 0; on later passes the increment skips
        // the length character just read.
        pos++
        if (encoded.isEmpty()) return@run Array(2) { "" }
        decoded[index++] = decodeString(81, prepareChars(encoded.substring(pos, pos + chunkLength)))
        pos += chunkLength
        // The loop stops once the position reaches the end of the text; otherwise the character at
        // pos is the next chunk's length.
        if (pos >= length) {
            break
        }
        chunkLength = encoded[pos].code
    }
    @Suppress("UNCHECKED_CAST")
    decoded as Array<String>
}

val Icon.account: ImageVector
    get() {
        if (_account != null) {
            return _account!!
        }

        // The viewport equals the default size, so one path unit maps to one dp when the icon is
        // drawn at its default size.
        _account = ImageVector.Builder(
            name = strings[0],
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // Head: four cubic curves approximate a circle of radius 2.5 centred at (12, 6.5). The
            // control offset 1.3807 is about 0.5523 times that radius.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(14.5f, 6.5f)
                    curveTo(14.5f, 7.8807f, 13.3807f, 9f, 12f, 9f)
                    curveTo(10.6193f, 9f, 9.5f, 7.8807f, 9.5f, 6.5f)
                    curveTo(9.5f, 5.1193f, 10.6193f, 4f, 12f, 4f)
                    curveTo(13.3807f, 4f, 14.5f, 5.1193f, 14.5f, 6.5f)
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
            // Body: the top corners are quarter curves of radius 4, from (5, 15) up to (9, 11).
            // The straight sides then run down to y = 22, where the shape is closed along the
            // bottom.
            addPath(
                pathData = PathBuilder().apply {
                    moveTo(5f, 15f)
                    curveTo(5f, 12.7909f, 6.7909f, 11f, 9f, 11f)
                    horizontalLineTo(15f)
                    curveTo(17.2091f, 11f, 19f, 12.7909f, 19f, 15f)
                    verticalLineTo(22f)
                    horizontalLineTo(5f)
                    verticalLineTo(15f)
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

        return _account!!
    }

/**
 * Only a one-character chunk has its character XORed with an extra fixed value; longer chunks pass
 * through unchanged.
 */
private fun prepareChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x29).toChar()
    }
    return chars
}

/**
 * Each character is XORed with key XOR a mask that repeats every 7 positions, so index 7 reuses
 * the mask of index 0. The result is interned so that equal decoded strings share one instance.
 */
private fun decodeString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 99
            1 -> 32
            2 -> 32
            3 -> 59
            4 -> 17
            5 -> 60
            else -> 41
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
