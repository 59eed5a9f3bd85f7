/*
 * Supplies a filled five-pointed star icon on a 24 by 24 viewport, built once by the Icon.Favorite
 * getter and kept in _favorite for later reads. Its name is entry 0 of strings, a two-entry table
 * produced by decodeStrings when the file's top-level properties are initialised. The table
 * helpers are private top-level declarations, so they are scoped to this file and do not clash
 * with same-named helpers elsewhere in the package.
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

public val Icon.Favorite: ImageVector
    get() {
        val field = _favorite
        if (field != null) return field

        // strings[0] names the vector; the 24dp default size matches the 24-unit viewport.
        return ImageVector.Builder(strings[0], 24.0.dp, 24.0.dp, 24f, 24f).apply {
                // EvenOdd fill on a single closed outline fills the whole star, because the
                // outline does not cross itself.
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
                    // Starts just right of the top tip at (12.4749, 2.3352) and runs clockwise
                    // through the right, lower-right, lower-left and left points; each pair of
                    // curveTo calls rounds one tip, and the last pair rounds the top tip back to
                    // the start.
                    moveTo(12.4749f, 2.3352f)
                    lineTo(14.7517f, 9.0013f)
                    horizontalLineTo(21.4987f)
                    curveTo(21.7136f, 8.9984f, 21.9058f, 9.1319f, 21.9742f, 9.3316f)
                    curveTo(22.0427f, 9.5313f, 21.9717f, 9.7515f, 21.7986f, 9.8764f)
                    lineTo(16.2291f, 13.9504f)
                    lineTo(18.3353f, 20.3559f)
                    curveTo(18.4028f, 20.5586f, 18.3292f, 20.7809f, 18.1532f, 20.9062f)
                    curveTo(17.9771f, 21.0315f, 17.7388f, 21.0312f, 17.563f, 20.9056f)
                    // Inner vertex between the two lower points, on x 11.9995, the star's vertical
                    // centre line.
                    lineTo(11.9995f, 16.9624f)
                    lineTo(6.436f, 20.9056f)
                    curveTo(6.2602f, 21.0304f, 6.0225f, 21.0302f, 5.8469f, 20.9051f)
                    curveTo(5.6713f, 20.78f, 5.5978f, 20.5583f, 5.6647f, 20.3559f)
                    lineTo(7.7709f, 13.9504f)
                    lineTo(2.2014f, 9.8764f)
                    curveTo(2.0283f, 9.7515f, 1.9573f, 9.5313f, 2.0258f, 9.3316f)
                    curveTo(2.0942f, 9.1319f, 2.2864f, 8.9984f, 2.5013f, 9.0013f)
                    horizontalLineTo(9.2473f)
                    lineTo(11.5241f, 2.3352f)
                    curveTo(11.5927f, 2.1349f, 11.784f, 2.0f, 11.9995f, 2.0f)
                    curveTo(12.215f, 2.0f, 12.4063f, 2.1349f, 12.4749f, 2.3352f)
                    close()
                }
            }
            .build()
            .also { _favorite = it }
    }

private var _favorite: ImageVector? = null

private val strings: Array<String> = decodeStrings()

// Decodes the table of strings used by this file.
@Suppress("UNCHECKED_CAST")
private fun decodeStrings(): Array<String> {
    // Two slots, one per table entry.
    val result = arrayOfNulls<String>(2)
    var count = 0
    val encoded = ""
    val length = encoded.length
    // The first chunk spans 8 characters; after it, the character at the next index gives the
    // following chunk's length, and the loop's index++ skips that character.
    var chunkLength = 8
    var index = -1
    while (true) {
        index++
        if (encoded.isEmpty()) return Array(2) { "" }
        result[count++] = decode(101, flipSingleChar(encoded.substring(index, index + chunkLength)))
        index += chunkLength
        if (index >= length) break
        chunkLength = encoded[index].code
    }
    return result as Array<String>
}

/**
 * Only a single-character chunk changes, XORed with 0x31.
 */
private fun flipSingleChar(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x31).toChar()
    }
    return chars
}

/**
 * Each character is XORed with key xor mask, the mask cycling through seven values by position;
 * because XOR undoes itself, applying the same key and masks again would restore the input.
 */
private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 40
            1 -> 42
            2 -> 114
            3 -> 92
            4 -> 14
            5 -> 40
            else -> 49
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
