/*
 * Builds the Error icon lazily and caches it in errorCache. The icon is one even-odd path: a
 * filled circle with an X-shaped cut-out. The vector's name is labels[0], taken from a table that
 * is decoded once at static initialization. Decoding splits length-prefixed chunks, applies
 * unmaskChars to one-character chunks, and XORs each character in decodeLabel.
 */
@file:JvmName("ErrorKt")

package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.EvenOdd
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

import jewel.icons.Icon

private var errorCache: ImageVector? = null

public val Icon.Error: ImageVector
    get() {
        if (errorCache != null) {
            return errorCache!!
        }
        // Unlike the Drag icon, this reads the first label entry.
        errorCache = ImageVector.Builder(labels[0], 24.dp, 24.dp, 24f, 24f).addPath(
            pathData =
                PathBuilder().apply {
                        // Outer contour: a circle of radius 9 centred at (12, 12). The control
                        // offset 4.9706 is 9 × 0.5523 for quarter-circle Bézier arcs.
                        moveTo(12.0f, 21.0f)
                        curveTo(16.9706f, 21f, 21.0f, 16.9706f, 21.0f, 12.0f)
                        curveTo(21.0f, 7.0294f, 16.9706f, 3.0f, 12.0f, 3.0f)
                        curveTo(7.0294f, 3.0f, 3.0f, 7.0294f, 3.0f, 12.0f)
                        curveTo(3.0f, 16.9706f, 7.0294f, 21f, 12.0f, 21.0f)
                        close()
                        // Second contour: an X traced as a 12-vertex outline whose inner corners
                        // lie about 1.414 from the centre. Under even-odd fill it sits inside the
                        // circle, so it renders as a hole.
                        moveTo(15.351f, 7.235f)
                        lineTo(16.765f, 8.649f)
                        lineTo(13.414f, 12.0f)
                        lineTo(16.703f, 15.288f)
                        lineTo(15.288f, 16.703f)
                        lineTo(12.0f, 13.414f)
                        lineTo(8.743f, 16.671f)
                        lineTo(7.329f, 15.257f)
                        lineTo(10.586f, 12.0f)
                        lineTo(7.221f, 8.635f)
                        lineTo(8.635f, 7.222f)
                        lineTo(12.0f, 10.585f)
                        lineTo(15.351f, 7.235f)
                        close()
                    }
                    .nodes,
            pathFillType = EvenOdd,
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
        return errorCache!!
    }

// Label strings are kept encoded and decoded once when the file is loaded.
@Suppress("UNCHECKED_CAST")
private val labels: Array<String> = run {
    val table = arrayOfNulls<String>(2)
    var count = 0
    val data = ""
    val length = data.length
    // The first chunk length here is 5.
    var chunk = 5
    var offset = -1
    while (true) {
        offset++
        if (data.isEmpty()) return@run Array(2) { "" }
        // Decoding uses key 20, which is specific to this table.
        table[count++] = decodeLabel(20, unmaskChars(data.substring(offset, offset + chunk)))
        offset += chunk
        if (offset >= length) {
            break
        }
        // The next chunk length is stored inline as a character.
        chunk = data[offset].code
    }
    table as Array<String>
}

private fun unmaskChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        // A single-character chunk is additionally XORed with 0x1d.
        chars[0] = (chars[0].code xor 0x1d).toChar()
    }
    return chars
}

private fun decodeLabel(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // At index 1 the mask is 37, and 20 xor 37 = 49, the value XORed into that character.
        val mask = when (index % 7) {
            0 -> 115
            1 -> 37
            2 -> 60
            3 -> 43
            4 -> 70
            5 -> 117
            else -> 29
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
