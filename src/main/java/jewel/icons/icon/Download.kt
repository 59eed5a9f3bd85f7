/*
 * Builds the Download vector icon on first read of Icon.Download and caches it in a file-level
 * variable, so later reads return the same ImageVector. The icon's name comes from a two-entry
 * string table that is filled once during static initialization. The run block walks
 * length-prefixed chunks of the encoded text, unmaskSingleChar adds an extra XOR only to
 * one-character chunks, and decodeString applies a position-cycled XOR and interns each result.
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
 * Null until the getter first runs; after that it holds the built vector for every later read.
 */
private var _download: ImageVector? = null

// Length-prefixed encoded string table, decoded once when this file's class loads.
private val downloadStrings: Array<String> = run {
    val table = Array(2) { "" }
    var index = 0
    val encoded = ""
    val length = "".length
    // The first chunk's length is fixed at 8; each later length is the character just before its
    // chunk. For example, characters 0–7 form entry 0, the character at 8 gives a length n, and
    // entry 1 spans 9 up to 9 + n.
    var chunkLength = '\b'.code
    var position = -1
    while (true) {
        position++
        if (encoded.isEmpty()) return@run table
        val decoded = decodeString(73, unmaskSingleChar(encoded.substring(position, position + chunkLength)))
        table[index++] = decoded
        position += chunkLength
        if (position >= length) {
            break
        }
        chunkLength = encoded[position].code
    }
    table
}

/** Provides access to the "Download" icon. */
public val Icon.Download: ImageVector
    get() =
        _download
            ?: run {
                val builder =
                    ImageVector.Builder(
                            name = downloadStrings[0],
                            defaultWidth = 24.dp,
                            defaultHeight = 24.dp,
                            viewportWidth = 24f,
                            viewportHeight = 24f,
                        )
                        .apply {
                            path(
                                fill = SolidColor(Color(0xFF19191C)),
                                stroke = null,
                                strokeLineWidth = 0.0f,
                                strokeLineCap = StrokeCap.Butt,
                                strokeLineJoin = StrokeJoin.Miter,
                                strokeLineMiter = 4.0f,
                                pathFillType = PathFillType.EvenOdd,
                            ) {
                                // Two disjoint contours under even-odd fill: a downward triangle
                                // with its top edge at y 5 and its apex at (11.9727, 14), and a
                                // bar between y 17 and 19.
                                moveTo(11.9727f, 14.0f)
                                lineTo(3.9727f, 5.0f)
                                horizontalLineTo(19.9727f)
                                lineTo(11.9727f, 14.0f)
                                close()
                                moveTo(19.9727f, 19.0f)
                                horizontalLineTo(3.9997f)
                                verticalLineTo(17.0f)
                                horizontalLineTo(19.9997f)
                                lineTo(19.9727f, 19.0f)
                                close()
                            }
                        }
                        .build()
                // The vector is stored before it is returned, so the builder runs only on the
                // first read.
                _download = builder
                builder
            }

// A single-character entry is additionally masked with a fixed key.
private fun unmaskSingleChar(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        // Only a one-character chunk gets this extra XOR with 0x45. Longer chunks pass through
        // unchanged.
        chars[0] = (chars[0].code xor 0x45).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // Each position is XORed with key xor mask, and the mask repeats every 7 positions. With
        // key 73 at i = 9, 9 % 7 = 2 selects 95, and 73 xor 95 = 22.
        val mask =
            when (i % 7) {
                0 -> 21
                1 -> 23
                2 -> 95
                3 -> 19
                4 -> 43
                5 -> 88
                else -> 69
            }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    // intern() returns the pooled canonical instance of the decoded text.
    return String(chars).intern()
}
