/*
 * Supplies the external-link icon as a 24 by 24 vector made of three filled bars: a horizontal top
 * bar, a vertical right bar and a diagonal bar, which meet at the upper-right corner. The
 * extension getter builds the ImageVector on first access and stores it in _externalLink, so later
 * reads return that same instance. The vector's name comes from strings, a two-entry table that
 * decodeStrings fills while the file's top-level properties are initialised. A public integer
 * marker, set to 0 during that initialisation, can be read and written, and markerValue maps it to
 * 48 or 0.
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

public val Icon.ExternalLink: ImageVector
    get() {
        // A non-null cache means an earlier call already built the vector, so it is returned
        // without rebuilding.
        val field = _externalLink
        if (field != null) return field

        // The default size is 24dp square and the viewport is 24 by 24 units, so one path unit
        // maps to one dp at default size; strings[1] is the second entry of this file's table.
        return ImageVector.Builder(strings[1], 24.0.dp, 24.0.dp, 24f, 24f).apply {
                // Top bar: a 10 by 2 rectangle covering x 8 to 18 and y 6 to 8. The fill color's
                // top byte is 0xFF, so it is fully opaque.
                path(
                    fill = SolidColor(Color(4279834908)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    moveTo(8f, 6f)
                    horizontalLineToRelative(10f)
                    verticalLineToRelative(2f)
                    horizontalLineToRelative(-10f)
                    close()
                }
                path(
                    fill = SolidColor(Color(4279834908)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // Right bar: from (16,16) up to (16,6), across to (18,6) and down to (18,16),
                    // a 2 by 10 rectangle whose top overlaps the end of the top bar.
                    moveTo(16f, 16f)
                    lineToRelative(0f, -10f)
                    lineToRelative(2f, -0f)
                    lineToRelative(0f, 10f)
                    close()
                }
                path(
                    fill = SolidColor(Color(4279834908)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // Diagonal bar: its long edges run 11.1306 units right and up, ending near
                    // (16.36, 6.17), and the (1.4142, 1.4142) step makes the bar 2 units thick
                    // measured across its direction.
                    moveTo(5.2285f, 17.2982f)
                    lineToRelative(11.1306f, -11.1306f)
                    lineToRelative(1.4142f, 1.4142f)
                    lineToRelative(-11.1306f, 11.1306f)
                    close()
                }
            }
            .build()
            .also { _externalLink = it }
    }

private var _externalLink: ImageVector? = null

/**
 * Shared state read through getMarker and markerValue; decodeStrings sets it to 0.
 */
private var markerState: Int = 0

private val strings: Array<String> = decodeStrings()

public fun setMarker(value: Int) {
    markerState = value
}

public fun getMarker(): Int = markerState

/**
 * Returns 48 while the marker is 0, which is its value after decodeStrings runs, and 0 for any
 * other marker.
 */
public fun markerValue(): Int {
    if (getMarker() == 0) {
        return 48
    }
    return 0
}

// Decodes the table of strings used by this file.
@Suppress("UNCHECKED_CAST")
private fun decodeStrings(): Array<String> {
    // Holds up to two decoded entries; the unchecked cast at the end treats it as an array of
    // non-null strings.
    val result = arrayOfNulls<String>(2)
    var count = 0
    setMarker(0)
    val encoded = ""
    val length = encoded.length
    // Length of the first chunk; each later length is read from the character just after the
    // previous chunk. For example, the first chunk is encoded[0 until 6], index becomes 6, the
    // character at 6 gives the next length, and the next index++ starts that chunk at 7.
    var chunkLength = 6
    var index = -1
    while (true) {
        index++
        if (encoded.isEmpty()) return Array(2) { "" }
        result[count++] = decode(88, flipSingleChar(encoded.substring(index, index + chunkLength)))
        index += chunkLength
        // Stops when no length character remains after the last chunk.
        if (index >= length) break
        chunkLength = encoded[index].code
    }
    return result as Array<String>
}

/**
 * Only a one-character chunk is changed, by XOR with 0x44; longer chunks pass through unchanged.
 */
private fun flipSingleChar(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x44).toChar()
    }
    return chars
}

/**
 * Each character is XORed with the key combined with a mask picked by its position modulo 7, so
 * the mask sequence repeats every seven characters.
 */
private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 92
            1 -> 108
            2 -> 107
            3 -> 74
            4 -> 120
            5 -> 102
            else -> 68
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // Interning returns the pooled instance, so equal decoded strings share one String object.
    return String(chars).intern()
}
