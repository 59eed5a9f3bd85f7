/*
 * Supplies an outlined five-pointed star on a 24 by 24 viewport: one path holds the outer star and
 * a smaller inner star, and even-odd filling paints only the band between them. The
 * Icon.FavoriteOutlined getter builds the vector on first access, stores it in _favoriteOutlined
 * and returns that instance afterwards. Its name is entry 1 of strings, which decodeStrings fills
 * during top-level initialisation; the decoding helpers are private to this file.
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

public val Icon.FavoriteOutlined: ImageVector
    get() {
        // Non-null means an earlier call already built the vector.
        val field = _favoriteOutlined
        if (field != null) return field

        // Uses the second table entry as the name; the default size and the viewport are both 24.
        return ImageVector.Builder(strings[1], 24.0.dp, 24.0.dp, 24f, 24f).apply {
                // EvenOdd is what makes this an outline: a point inside both subpaths is crossed
                // twice and stays unfilled. Both subpaths here wind the same way, so NonZero would
                // fill the inner star too.
                path(
                    fill = SolidColor(Color(4279834908)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.EvenOdd
                ) {
                    // Outer star with rounded tips, on the same points as the filled Favorite star
                    // but traced in the opposite direction, starting on the right side of the top
                    // arm.
                    moveTo(14.7517f, 9.0013f)
                    lineTo(12.4749f, 2.3352f)
                    curveTo(12.4063f, 2.1349f, 12.215f, 2.0f, 11.9995f, 2.0f)
                    curveTo(11.784f, 2.0f, 11.5927f, 2.1349f, 11.5241f, 2.3352f)
                    lineTo(9.2473f, 9.0013f)
                    horizontalLineTo(2.5013f)
                    curveTo(2.2864f, 8.9984f, 2.0942f, 9.1319f, 2.0258f, 9.3316f)
                    curveTo(1.9573f, 9.5313f, 2.0283f, 9.7515f, 2.2014f, 9.8764f)
                    lineTo(7.7709f, 13.9504f)
                    lineTo(5.6647f, 20.3559f)
                    curveTo(5.5978f, 20.5583f, 5.6713f, 20.78f, 5.8469f, 20.9051f)
                    curveTo(6.0225f, 21.0302f, 6.2602f, 21.0304f, 6.436f, 20.9056f)
                    lineTo(11.9995f, 16.9624f)
                    lineTo(17.563f, 20.9056f)
                    curveTo(17.7388f, 21.0312f, 17.9771f, 21.0315f, 18.1532f, 20.9062f)
                    curveTo(18.3292f, 20.7809f, 18.4028f, 20.5586f, 18.3353f, 20.3559f)
                    lineTo(16.2291f, 13.9504f)
                    lineTo(21.7986f, 9.8764f)
                    curveTo(21.9717f, 9.7515f, 22.0427f, 9.5313f, 21.9742f, 9.3316f)
                    curveTo(21.9058f, 9.1319f, 21.7136f, 8.9984f, 21.4987f, 9.0013f)
                    horizontalLineTo(14.7517f)
                    close()

                    // Inner star with sharp corners. Its top point at y 7.1311 lies 5.13 below the
                    // outer top at y 2.0, and its lower inner vertex at y 14.511 sits above the
                    // outer one at y 16.9624, leaving the band that gets painted.
                    moveTo(16.8732f, 11.0012f)
                    horizontalLineTo(13.3213f)
                    lineTo(11.9995f, 7.1311f)
                    lineTo(10.6777f, 11.0012f)
                    horizontalLineTo(7.1267f)
                    lineTo(10.1249f, 13.1943f)
                    lineTo(8.9908f, 16.6434f)
                    lineTo(11.9995f, 14.511f)
                    lineTo(15.0095f, 16.6444f)
                    lineTo(13.8751f, 13.1943f)
                    lineTo(16.8732f, 11.0012f)
                    close()
                }
            }
            .build()
            .also { _favoriteOutlined = it }
    }

private var _favoriteOutlined: ImageVector? = null

private val strings: Array<String> = decodeStrings()

// Decodes the table of strings used by this file.
@Suppress("UNCHECKED_CAST")
private fun decodeStrings(): Array<String> {
    // Two slots, matching the two entries the getters index.
    val result = arrayOfNulls<String>(2)
    var count = 0
    val encoded = ""
    val length = encoded.length
    // The first chunk spans 6 characters; each later length is the code of the character right
    // after the previous chunk, which the next index++ then skips.
    var chunkLength = 6
    var index = -1
    while (true) {
        index++
        if (encoded.isEmpty()) return Array(2) { "" }
        result[count++] = decode(104, flipSingleChar(encoded.substring(index, index + chunkLength)))
        index += chunkLength
        if (index >= length) break
        chunkLength = encoded[index].code
    }
    return result as Array<String>
}

/**
 * Only a one-character chunk is altered, by XOR with 0x28.
 */
private fun flipSingleChar(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x28).toChar()
    }
    return chars
}

/**
 * Each character is XORed with the key combined with a position mask that repeats every seven
 * characters.
 */
private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 79
            1 -> 12
            2 -> 30
            3 -> 25
            4 -> 84
            5 -> 96
            else -> 40
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // Interning makes equal decoded strings share one pooled instance.
    return String(chars).intern()
}
