/*
 * Builds a 24 by 24 dp speech-bubble icon with three dots and exposes it as an extension property
 * on Icon. The built ImageVector is cached in a private file-level variable, so the path work runs
 * only on the first read. The vector's name comes from a private strings array that is filled when
 * the file initializes: an encoded string is split into length-prefixed segments, and each segment
 * passes through decodeChars and then decodeString. The getter reads strings[1], so that array
 * must hold at least two entries.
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
 * Null until the first read of Icon.Feedback, and afterwards holds the single instance that the
 * getter returns.
 */
private var _feedback: ImageVector? = null

val Icon.Feedback: ImageVector
  get() {
    // Every later read returns the cached vector, so all callers share one ImageVector.
    if (_feedback != null) {
        return _feedback!!
    }
    // The viewport and the default size are both 24, so one path unit equals one dp at default
    // size.
    _feedback = ImageVector.Builder(
        name = strings[1],
        defaultWidth = 24.0.dp,
        defaultHeight = 24.0.dp,
        viewportWidth = 24f,
        viewportHeight = 24f
    ).apply {
        // Even-odd fill makes the three dots, which lie inside the bubble outline, cut holes in it
        // instead of painting over it.
        path(
            fill = SolidColor(Color(0xFF19191C)),
            pathFillType = PathFillType.EvenOdd
        ) {
            // The bubble body spans x 2 to 22 and y 6 to 16 with rounded ends; the tail drops from
            // (7,16) to (7,20) and rejoins the body at (11,16).
            moveTo(20.5356f, 14.5356f)
            curveTo(21.4732f, 13.5979f, 22.0f, 12.3261f, 22.0f, 11.0f)
            curveTo(22.0f, 9.6739f, 21.4732f, 8.4021f, 20.5356f, 7.4644f)
            curveTo(19.5979f, 6.5268f, 18.3261f, 6.0f, 17.0f, 6.0f)
            horizontalLineTo(7.0f)
            curveTo(4.2386f, 6.0f, 2.0f, 8.2386f, 2.0f, 11.0f)
            curveTo(2.0f, 13.7614f, 4.2386f, 16.0f, 7.0f, 16.0f)
            verticalLineTo(20.0f)
            lineTo(11.0f, 16.0f)
            horizontalLineTo(17.0f)
            curveTo(18.3261f, 16.0f, 19.5979f, 15.4732f, 20.5356f, 14.5356f)
            close()
            // Each dot is a circle of radius 1.5 at y 11, centred at x 17, 12 and 7, drawn as four
            // cubic arcs; 0.8284 is 1.5 times the 0.5523 circle-approximation constant.
            moveTo(15.5f, 11.0f)
            curveTo(15.5f, 10.1716f, 16.1716f, 9.5f, 17.0f, 9.5f)
            curveTo(17.8284f, 9.5f, 18.5f, 10.1716f, 18.5f, 11.0f)
            curveTo(18.5f, 11.8284f, 17.8284f, 12.5f, 17.0f, 12.5f)
            curveTo(16.1716f, 12.5f, 15.5f, 11.8284f, 15.5f, 11.0f)
            close()
            moveTo(12.0f, 9.5f)
            curveTo(12.8284f, 9.5f, 13.5f, 10.1716f, 13.5f, 11.0f)
            curveTo(13.5f, 11.8284f, 12.8284f, 12.5f, 12.0f, 12.5f)
            curveTo(11.1716f, 12.5f, 10.5f, 11.8284f, 10.5f, 11.0f)
            curveTo(10.5f, 10.1716f, 11.1716f, 9.5f, 12.0f, 9.5f)
            close()
            moveTo(5.5f, 11.0f)
            curveTo(5.5f, 10.1716f, 6.1716f, 9.5f, 7.0f, 9.5f)
            curveTo(7.8284f, 9.5f, 8.5f, 10.1716f, 8.5f, 11.0f)
            curveTo(8.5f, 11.8284f, 7.8284f, 12.5f, 7.0f, 12.5f)
            curveTo(6.1716f, 12.5f, 5.5f, 11.8284f, 5.5f, 11.0f)
            close()
        }
    }.build()

    return _feedback!!
}

// Encoded entries follow one another; every entry after the first is prefixed by its length
@Suppress("UNCHECKED_CAST")
private val strings: Array<String> = run {
    val result = arrayOfNulls<String>(2)
    var count = 0
    val encoded = ""
    // Length of the first segment; each later length is read from the char just before its
    // segment.
    var segmentLength = 6
    // Starts at -1 so the increment lands on 0 for the first segment. With a first length of 6,
    // chars 0 to 5 are read and index becomes 6; if more remains, the char at 6 gives the next
    // length n, the increment moves to 7, and chars 7 to 6+n are read.
    var index = -1
    while (true) {
        index++
        if (encoded.isEmpty()) return@run Array(2) { "" }
        result[count++] = decodeString(66, decodeChars(encoded.substring(index, index + segmentLength)))
        index += segmentLength
        if (index >= encoded.length) break
        segmentLength = encoded[index].code
    }
    result as Array<String>
}

// XORs every char with the key and a key cycling over seven values
private fun decodeString(key: Int, cs: CharArray): String {
    // Mutates cs in place, XORing each char with key and with a second value chosen by its
    // position mod 7, so index 8 uses the same value as index 1.
    cs.forEachIndexed { index, c ->
        cs[index] = c.code.xor(key).xor(
            when (index % 7) {
                0 -> 82
                1 -> 9
                2 -> 62
                3 -> 18
                4 -> 90
                5 -> 67
                else -> 100
            }
        ).toChar()
    }
    // Interning returns the pooled instance for equal content.
    val r = String(cs).intern()
    return r
}

/**
 * Only a one-char segment gets an extra XOR with the position-6 cycle value; longer segments pass
 * through unchanged.
 */
private fun decodeChars(s: String): CharArray {
    val cs: CharArray = s.toCharArray()
    val isShort = s.length < 2
    if (isShort) cs[0] = (cs[0].code xor 100).toChar()
    return cs
}
