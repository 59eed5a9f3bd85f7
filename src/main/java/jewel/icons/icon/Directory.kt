/*
 * Defines the directory icon as a 24 by 24 dp folder outline with a slanted tab step along its top
 * edge. The getter returns the cached vector if there is one; otherwise it builds the vector,
 * stores it and returns it. The vector's name is slot 0 of a string table that is built when the
 * file initializes. Each length-prefixed chunk goes through unmaskSingleChar and then
 * decodeString.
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
 * Cache for the built vector; it is written only inside the getter.
 */
private var _directory: ImageVector? = null

// Length-prefixed encoded string table, decoded once when this file's class loads.
private val directoryStrings: Array<String> = run {
    // The table is pre-filled with empty strings, so the early return below yields a complete
    // array and no cast is needed.
    val table = Array(2) { "" }
    var index = 0
    val encoded = ""
    val length = "".length
    // '\t'.code makes the first chunk 9 characters long; each later length is read from the text.
    var chunkLength = '\t'.code
    var position = -1
    while (true) {
        // Starting from -1, the first increment points at 0; later increments step past the length
        // character.
        position++
        if (encoded.isEmpty()) return@run table
        val decoded = decodeString(48, unmaskSingleChar(encoded.substring(position, position + chunkLength)))
        table[index++] = decoded
        position += chunkLength
        if (position >= length) {
            break
        }
        // The character right after a chunk holds the length of the next chunk.
        chunkLength = encoded[position].code
    }
    table
}

/** Provides access to the "Directory" icon. */
public val Icon.Directory: ImageVector
    get() {
        // The elvis operator builds and stores the vector only when the cache is still null.
        return _directory
            ?: run {
                val builder =
                    ImageVector.Builder(
                            name = directoryStrings[0],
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
                                // The top edge drops from (12, 9) up to (10.5, 6), which forms the
                                // tab. The bottom corners are quarter curves of radius 2, for
                                // example from (4, 17) to (6, 19).
                                moveTo(10.5f, 6.0f)
                                horizontalLineTo(4.0f)
                                verticalLineTo(17.0f)
                                curveTo(4.0f, 18.1046f, 4.8954f, 19.0f, 6.0f, 19.0f)
                                horizontalLineTo(18.0f)
                                curveTo(19.1046f, 19.0f, 20.0f, 18.1046f, 20.0f, 17.0f)
                                verticalLineTo(9.0f)
                                horizontalLineTo(12.0f)
                                lineTo(10.5f, 6.0f)
                                close()
                            }
                        }
                        .build()
                // The cache is stored before the builder is returned, so the next read takes the
                // fast path.
                _directory = builder
                builder
            }
    }

// A single-character entry is additionally masked with a fixed key.
private fun unmaskSingleChar(value: String): CharArray {
    // Applies an extra fixed XOR only when the chunk is a single character; longer chunks are
    // unchanged.
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x50).toChar()
    }
    return chars
}

/**
 * Each character is XORed with key XOR a mask chosen by index modulo 7, and the resulting string
 * is interned.
 */
private fun decodeString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask =
            when (i % 7) {
                0 -> 72
                1 -> 86
                2 -> 13
                3 -> 65
                4 -> 74
                5 -> 125
                else -> 80
            }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
