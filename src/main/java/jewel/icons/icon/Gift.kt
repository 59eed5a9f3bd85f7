/*
 * Builds a 24 by 24 dp gift icon from four filled shapes and exposes it as an extension property
 * on Icon, caching the result in a private file-level variable. The first shape pair forms two bow
 * loops, and the second pair forms the two halves of the box. The vector's name is strings[0],
 * taken from a private array that is decoded from length-prefixed segments when the file
 * initializes. Each segment is transformed by decodeChars and then decodeString.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

/**
 * Stays null until the getter first builds the icon, and then holds the instance that every later
 * read returns.
 */
private var _gift: ImageVector? = null

val Icon.Gift: ImageVector
  get() {
    // This check means later reads skip rebuilding the paths.
    if (_gift != null) {
        return _gift!!
    }
    _gift = ImageVector.Builder(
        name = strings[0],
        defaultWidth = 24.0.dp,
        defaultHeight = 24.0.dp,
        viewportWidth = 24f,
        viewportHeight = 24f
    ).apply {
        // Left bow loop: a teardrop running from the knot at (12,7.8) up to about (6,3) and back.
        path(
            fill = SolidColor(Color(0xFF19191C)),
            pathFillType = PathFillType.NonZero
        ) {
            moveTo(12.0f, 7.8f)
            lineTo(9.7476f, 4.0935f)
            curveTo(9.4125f, 3.4234f, 8.7275f, 3.0f, 7.9782f, 3.0f)
            curveTo(6.8857f, 3.0f, 6.0f, 3.8857f, 6.0f, 4.9782f)
            curveTo(6.0f, 5.9212f, 6.6656f, 6.7331f, 7.5903f, 6.918f)
            lineTo(12.0f, 7.8f)
            close()
        }

        // Right bow loop, mirroring the left one across x 12; both loops meet at the knot point
        // (12,7.8).
        path(
            fill = SolidColor(Color(0xFF19191C)),
            pathFillType = PathFillType.NonZero
        ) {
            moveTo(12.0f, 7.8f)
            lineTo(16.4097f, 6.918f)
            curveTo(17.3344f, 6.7331f, 18.0f, 5.9212f, 18.0f, 4.9782f)
            curveTo(18.0f, 3.8857f, 17.1143f, 3.0f, 16.0218f, 3.0f)
            curveTo(15.2725f, 3.0f, 14.5875f, 3.4234f, 14.2524f, 4.0935f)
            lineTo(12.0f, 7.8f)
            close()
        }

        // Left box half spans x 4 to 11 and y 9 to 20, with only its outer bottom corner rounded
        // at radius 3.
        path(
            fill = SolidColor(Color(0xFF19191C)),
            pathFillType = PathFillType.NonZero
        ) {
            moveTo(4.0f, 9.0f)
            horizontalLineTo(11.0f)
            verticalLineTo(20.0f)
            horizontalLineTo(7.0f)
            curveTo(5.3432f, 20.0f, 4.0f, 18.6569f, 4.0f, 17.0f)
            verticalLineTo(9.0f)
            close()
        }

        // Right box half spans x 13 to 20, leaving a 2-unit vertical gap at x 11 to 13 between the
        // halves, with its outer bottom corner rounded.
        path(
            fill = SolidColor(Color(0xFF19191C)),
            pathFillType = PathFillType.NonZero
        ) {
            moveTo(13.0f, 20.0f)
            verticalLineTo(9.0f)
            horizontalLineTo(20.0f)
            verticalLineTo(17.0f)
            curveTo(20.0f, 18.6569f, 18.6569f, 20.0f, 17.0f, 20.0f)
            horizontalLineTo(13.0f)
            close()
        }
    }.build()

    return _gift!!
}

// Encoded entries follow one another; every entry after the first is prefixed by its length
@Suppress("UNCHECKED_CAST")
private val strings: Array<String> = run {
    val result = arrayOfNulls<String>(2)
    var count = 0
    val encoded = ""
    // Length of the first segment; later lengths come from the char code that precedes each
    // segment.
    var segmentLength = 4
    // Begins at -1 so the first increment gives 0. With a first length of 4, chars 0 to 3 are read
    // and index becomes 4; the char at 4 then supplies the next length n, and the next segment
    // covers chars 5 to 4+n.
    var index = -1
    while (true) {
        index++
        if (encoded.isEmpty()) return@run Array(2) { "" }
        result[count++] = decodeString(73, decodeChars(encoded.substring(index, index + segmentLength)))
        index += segmentLength
        // Stops once the index passes the end, so the number of entries written depends on how
        // many segments the string contains.
        if (index >= encoded.length) break
        segmentLength = encoded[index].code
    }
    result as Array<String>
}

// XORs every char with the key and a key cycling over seven values
private fun decodeString(key: Int, cs: CharArray): String {
    // Each char is XORed with key and with a value chosen by index mod 7; for example, index 9
    // takes the same value as index 2. The array is overwritten in place.
    cs.forEachIndexed { index, c ->
        cs[index] = c.code.xor(key).xor(
            when (index % 7) {
                0 -> 61
                1 -> 78
                2 -> 94
                3 -> 119
                4 -> 106
                5 -> 79
                else -> 6
            }
        ).toChar()
    }
    val r = String(cs).intern()
    return r
}

private fun decodeChars(s: String): CharArray {
    val cs: CharArray = s.toCharArray()
    val isShort = s.length < 2
    // Only a one-char input gets this extra XOR with the position-6 value before decodeString
    // runs.
    if (isShort) cs[0] = (cs[0].code xor 6).toChar()
    return cs
}
