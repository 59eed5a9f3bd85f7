/*
 * Builds a 24 by 24 dp globe icon and exposes it as an extension property on Icon, caching it
 * after the first build in a private file-level variable. The icon is a single even-odd path: a
 * filled circle with a land-like shape cut out of it. The vector's name is strings[1], from a
 * private array decoded when the file initializes. That array is split into length-prefixed
 * segments, and each segment passes through decodeChars and then decodeString.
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
 * Null before the first read of Icon.Global, and afterwards holds the instance that every read
 * returns.
 */
private var _global: ImageVector? = null

val Icon.Global: ImageVector
  get() {
    if (_global != null) {
        return _global!!
    }
    _global = ImageVector.Builder(
        name = strings[1],
        defaultWidth = 24.0.dp,
        defaultHeight = 24.0.dp,
        viewportWidth = 24f,
        viewportHeight = 24f
    ).apply {
        // Even-odd fill turns the second subpath, which lies wholly inside the circle, into a
        // transparent cut-out.
        path(
            fill = SolidColor(Color(0xFF19191C)),
            pathFillType = PathFillType.EvenOdd
        ) {
            // Outer disc of radius 9 centred at (12,12), drawn as four cubic quarter arcs.
            moveTo(3.0f, 12.0f)
            curveTo(3.0f, 7.0294f, 7.0294f, 3.0f, 12.0f, 3.0f)
            curveTo(16.9683f, 3.0054f, 20.9946f, 7.0317f, 21.0f, 12.0f)
            curveTo(21.0f, 16.9706f, 16.9706f, 21.0f, 12.0f, 21.0f)
            curveTo(7.0294f, 21.0f, 3.0f, 16.9706f, 3.0f, 12.0f)
            close()
            // The cut-out shape runs from (11,15.764) out toward the circle edge and back in along
            // the inner curves, sharing no edge with the outer disc.
            moveTo(11.0001f, 15.764f)
            lineTo(13.7793f, 18.762f)
            curveTo(15.4443f, 18.3224f, 16.8895f, 17.2859f, 17.8398f, 15.8498f)
            curveTo(17.1941f, 15.2664f, 16.58f, 14.6489f, 16.0f, 14.0f)
            curveTo(15.5304f, 13.3675f, 14.7878f, 12.9962f, 14.0f, 13.0f)
            horizontalLineTo(10.0f)
            curveTo(8.8954f, 13.0f, 8.0f, 12.1046f, 8.0f, 11.0f)
            curveTo(8.0f, 9.8954f, 8.8954f, 9.0f, 10.0f, 9.0f)
            horizontalLineTo(11.0f)
            curveTo(12.1046f, 9.0f, 13.0f, 8.1046f, 13.0f, 7.0f)
            verticalLineTo(5.0798f)
            curveTo(10.4431f, 4.6887f, 7.8801f, 5.7477f, 6.345f, 7.8296f)
            curveTo(4.8099f, 9.9115f, 4.5558f, 12.6729f, 5.6852f, 15.0f)
            horizontalLineTo(9.0f)
            curveTo(9.7382f, 14.9989f, 10.4506f, 15.2711f, 11.0001f, 15.764f)
            close()
        }
    }.build()

    return _global!!
}

// Encoded entries follow one another; every entry after the first is prefixed by its length
@Suppress("UNCHECKED_CAST")
private val strings: Array<String> = run {
    val result = arrayOfNulls<String>(2)
    var count = 0
    val encoded = ""
    // Length of the first segment; each following length is the code of the char just before its
    // segment.
    var segmentLength = 6
    // The increment moves -1 to 0, so the first read covers chars 0 to 5. After that, index lands
    // on the length char, and the next increment steps past it to the segment's first char.
    var index = -1
    while (true) {
        index++
        if (encoded.isEmpty()) return@run Array(2) { "" }
        result[count++] = decodeString(24, decodeChars(encoded.substring(index, index + segmentLength)))
        index += segmentLength
        if (index >= encoded.length) break
        segmentLength = encoded[index].code
    }
    result as Array<String>
}

// XORs every char with the key and a key cycling over seven values
private fun decodeString(key: Int, cs: CharArray): String {
    // XORs each char in place with key and with the entry for index mod 7; index 7 wraps back to
    // the first entry.
    cs.forEachIndexed { index, c ->
        cs[index] = c.code.xor(key).xor(
            when (index % 7) {
                0 -> 18
                1 -> 14
                2 -> 127
                3 -> 113
                4 -> 45
                5 -> 48
                else -> 25
            }
        ).toChar()
    }
    val r = String(cs).intern()
    return r
}

/**
 * A one-char segment is XORed once more with the position-6 value, while longer segments are
 * returned as plain char arrays.
 */
private fun decodeChars(s: String): CharArray {
    val cs: CharArray = s.toCharArray()
    val isShort = s.length < 2
    if (isShort) cs[0] = (cs[0].code xor 25).toChar()
    return cs
}
