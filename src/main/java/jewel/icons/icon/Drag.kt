/*
 * Builds the Drag icon on first access, caches it in dragCache, and returns the cached vector
 * afterwards. The icon is six separate filled paths with identical styling, each a small dot. The
 * name passed to the builder is the second entry of labels. That table is decoded once at static
 * initialization by walking length-prefixed chunks of the encoded text through unmaskChars and
 * then decodeLabel. The getter depends on labels already being initialized, which Kotlin's
 * top-level property initialization guarantees before any access from this file.
 */
@file:JvmName("DragKt")

package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

import jewel.icons.Icon

/**
 * Holds the built icon; it is null only before the first read.
 */
private var dragCache: ImageVector? = null

public val Icon.Drag: ImageVector
    get() {
        // Returning early skips rebuilding six paths on every read.
        if (dragCache != null) {
            return dragCache!!
        }
        // labels[1] is used as the vector's name, and each addPath call below appends one dot with
        // the same opaque fill, no stroke and nonzero fill.
        dragCache = ImageVector.Builder(labels[1], 24.dp, 24.dp, 24f, 24f).addPath(
            pathData =
                PathBuilder().apply {
                        // A circle of radius 2 centred at (8.5, 5), drawn as four cubic quarter
                        // arcs. The control offset 1.1046 equals 2 × 0.5523, the usual factor for
                        // approximating a quarter circle with a Bézier curve.
                        moveTo(8.5f, 7.0f)
                        curveTo(9.6046f, 7f, 10.5f, 6.1046f, 10.5f, 5.0f)
                        curveTo(10.5f, 3.8954f, 9.6046f, 3.0f, 8.5f, 3.0f)
                        curveTo(7.3954f, 3.0f, 6.5f, 3.8954f, 6.5f, 5.0f)
                        curveTo(6.5f, 6.1046f, 7.3954f, 7f, 8.5f, 7.0f)
                        close()
                    }
                    .nodes,
            pathFillType = NonZero,
            name = "",
            fill = SolidColor(Color(0xFF19191C)),
            fillAlpha = 1f,
            stroke = null,
            strokeAlpha = 1f,
            strokeLineWidth = 0f,
            strokeLineCap = Butt,
            strokeLineJoin = Miter,
            strokeLineMiter = 4f,
        )
        .addPath(
            pathData =
                PathBuilder().apply {
                        // Same circle shifted down 7 units, centred at (8.5, 12).
                        moveTo(8.5f, 14.0f)
                        curveTo(9.6046f, 14f, 10.5f, 13.1046f, 10.5f, 12.0f)
                        curveTo(10.5f, 10.8954f, 9.6046f, 10.0f, 8.5f, 10.0f)
                        curveTo(7.3954f, 10.0f, 6.5f, 10.8954f, 6.5f, 12.0f)
                        curveTo(6.5f, 13.1046f, 7.3954f, 14f, 8.5f, 14.0f)
                        close()
                    }
                    .nodes,
            pathFillType = NonZero,
            name = "",
            fill = SolidColor(Color(0xFF19191C)),
            fillAlpha = 1f,
            stroke = null,
            strokeAlpha = 1f,
            strokeLineWidth = 0f,
            strokeLineCap = Butt,
            strokeLineJoin = Miter,
            strokeLineMiter = 4f,
        )
        .addPath(
            pathData =
                PathBuilder().apply {
                        // Same circle again, centred at (8.5, 19), completing the left column of
                        // three dots.
                        moveTo(8.5f, 21.0f)
                        curveTo(9.6046f, 21f, 10.5f, 20.1046f, 10.5f, 19.0f)
                        curveTo(10.5f, 17.8954f, 9.6046f, 17.0f, 8.5f, 17.0f)
                        curveTo(7.3954f, 17.0f, 6.5f, 17.8954f, 6.5f, 19.0f)
                        curveTo(6.5f, 20.1046f, 7.3954f, 21f, 8.5f, 21.0f)
                        close()
                    }
                    .nodes,
            pathFillType = NonZero,
            name = "",
            fill = SolidColor(Color(0xFF19191C)),
            fillAlpha = 1f,
            stroke = null,
            strokeAlpha = 1f,
            strokeLineWidth = 0f,
            strokeLineCap = Butt,
            strokeLineJoin = Miter,
            strokeLineMiter = 4f,
        )
        .addPath(
            pathData =
                PathBuilder().apply {
                        // Right column starts here: the same circle centred at (15.5, 5), 7 units
                        // right of the first.
                        moveTo(15.5f, 7.0f)
                        curveTo(16.6046f, 7f, 17.5f, 6.1046f, 17.5f, 5.0f)
                        curveTo(17.5f, 3.8954f, 16.6046f, 3.0f, 15.5f, 3.0f)
                        curveTo(14.3954f, 3.0f, 13.5f, 3.8954f, 13.5f, 5.0f)
                        curveTo(13.5f, 6.1046f, 14.3954f, 7f, 15.5f, 7.0f)
                        close()
                    }
                    .nodes,
            pathFillType = NonZero,
            name = "",
            fill = SolidColor(Color(0xFF19191C)),
            fillAlpha = 1f,
            stroke = null,
            strokeAlpha = 1f,
            strokeLineWidth = 0f,
            strokeLineCap = Butt,
            strokeLineJoin = Miter,
            strokeLineMiter = 4f,
        )
        .addPath(
            pathData =
                PathBuilder().apply {
                        // Right column middle dot, centred at (15.5, 12).
                        moveTo(15.5f, 14.0f)
                        curveTo(16.6046f, 14f, 17.5f, 13.1046f, 17.5f, 12.0f)
                        curveTo(17.5f, 10.8954f, 16.6046f, 10.0f, 15.5f, 10.0f)
                        curveTo(14.3954f, 10.0f, 13.5f, 10.8954f, 13.5f, 12.0f)
                        curveTo(13.5f, 13.1046f, 14.3954f, 14f, 15.5f, 14.0f)
                        close()
                    }
                    .nodes,
            pathFillType = NonZero,
            name = "",
            fill = SolidColor(Color(0xFF19191C)),
            fillAlpha = 1f,
            stroke = null,
            strokeAlpha = 1f,
            strokeLineWidth = 0f,
            strokeLineCap = Butt,
            strokeLineJoin = Miter,
            strokeLineMiter = 4f,
        )
        .addPath(
            pathData =
                PathBuilder().apply {
                        // Right column bottom dot, centred at (15.5, 19).
                        moveTo(15.5f, 21.0f)
                        curveTo(16.6046f, 21f, 17.5f, 20.1046f, 17.5f, 19.0f)
                        curveTo(17.5f, 17.8954f, 16.6046f, 17.0f, 15.5f, 17.0f)
                        curveTo(14.3954f, 17.0f, 13.5f, 17.8954f, 13.5f, 19.0f)
                        curveTo(13.5f, 20.1046f, 14.3954f, 21f, 15.5f, 21.0f)
                        close()
                    }
                    .nodes,
            pathFillType = NonZero,
            name = "",
            fill = SolidColor(Color(0xFF19191C)),
            fillAlpha = 1f,
            stroke = null,
            strokeAlpha = 1f,
            strokeLineWidth = 0f,
            strokeLineCap = Butt,
            strokeLineJoin = Miter,
            strokeLineMiter = 4f,
        )
        .build()
        // Non-null here because the assignment above has just run.
        return dragCache!!
    }

// Label strings are kept encoded and decoded once when the file is loaded.
@Suppress("UNCHECKED_CAST")
private val labels: Array<String> = run {
    // Two slots, filled in order by the count index as chunks are decoded.
    val table = arrayOfNulls<String>(2)
    var count = 0
    val data = ""
    val length = data.length
    // The first chunk is 6 characters long; later lengths are read from the character preceding
    // each chunk.
    var chunk = 6
    var offset = -1
    while (true) {
        offset++
        if (data.isEmpty()) return@run Array(2) { "" }
        // Each chunk is first passed to unmaskChars, then decoded with key 84.
        table[count++] = decodeLabel(84, unmaskChars(data.substring(offset, offset + chunk)))
        offset += chunk
        if (offset >= length) {
            break
        }
        // The next chunk length is stored inline as a character.
        chunk = data[offset].code
    }
    // The unchecked cast is why the property carries the UNCHECKED_CAST suppression.
    table as Array<String>
}

private fun unmaskChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        // Only a one-character chunk is flipped here, with XOR 1.
        chars[0] = (chars[0].code xor 1).toChar()
    }
    return chars
}

private fun decodeLabel(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // Each mask is combined with the key before the XOR. At index 3 the mask is 9, and 84 xor
        // 9 = 93, which is then XORed into the character.
        val mask = when (index % 7) {
            0 -> 125
            1 -> 5
            2 -> 32
            3 -> 9
            4 -> 100
            5 -> 40
            else -> 1
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // Interning makes equal decoded labels share a single String instance.
    return String(chars).intern()
}
