/*
 * Defines the documentation icon as a 24 by 24 dp ImageVector: a single filled path made of an
 * outer sheet outline and two cut-out panels. The getter body is one expression that returns the
 * cached vector, or builds one, stores it and returns it. The vector's name is slot 0 of a string
 * table that is decoded during file initialization by walking length-prefixed chunks through
 * unmaskSingleChar and decodeString.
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
 * Holds the built vector; null until the getter first builds it.
 */
private var _documentation: ImageVector? = null

// Length-prefixed encoded string table, decoded once when this file's class loads.
private val documentationStrings: Array<String> = run {
    // Pre-filled with empty strings, so returning early still hands back a full two-entry table.
    val table = Array(2) { "" }
    var index = 0
    val encoded = ""
    val length = "".length
    // '\r'.code makes the first chunk 13 characters long; each later length is read from the text.
    var chunkLength = '\r'.code
    var position = -1
    while (true) {
        // The first increment moves the position to 0; later ones skip the length character.
        position++
        if (encoded.isEmpty()) return@run table
        // The decoded chunk goes into the next slot, and index advances once per chunk.
        val decoded = decodeString(68, unmaskSingleChar(encoded.substring(position, position + chunkLength)))
        table[index++] = decoded
        position += chunkLength
        if (position >= length) {
            break
        }
        // The character after each chunk gives the length of the following chunk.
        chunkLength = encoded[position].code
    }
    table
}

/** Provides access to the "Documentation" icon. */
public val Icon.Documentation: ImageVector
    get() =
        _documentation
            ?: run {
                // Runs only when the cache is null, which means once in normal use.
                val builder =
                    ImageVector.Builder(
                            name = documentationStrings[0],
                            defaultWidth = 24.dp,
                            defaultHeight = 24.dp,
                            viewportWidth = 24f,
                            viewportHeight = 24f,
                        )
                        .apply {
                            // With NonZero, the three subpaths cut holes only because of their
                            // directions. The outer outline runs counter-clockwise on screen
                            // (leftwards along the top, down the left side), while the second and
                            // third subpaths run clockwise. Their winding counts cancel to zero,
                            // so those areas stay unfilled. Reversing either inner subpath would
                            // fill it in again.
                            path(
                                fill = SolidColor(Color(0xFF19191C)),
                                stroke = null,
                                strokeLineWidth = 0.0f,
                                strokeLineCap = StrokeCap.Butt,
                                strokeLineJoin = StrokeJoin.Miter,
                                strokeLineMiter = 4.0f,
                                pathFillType = PathFillType.NonZero,
                            ) {
                                // Outer sheet: a corner at (3, 8) and another at (21, 6), with a
                                // diagonal from (21, 6) back to (17.625, 3). The bottom-left is
                                // rounded down to (5.3, 22).
                                moveTo(17.625f, 3.0001f)
                                lineTo(10.0f, 2.9971f)
                                verticalLineTo(7.9971f)
                                lineTo(3.0f, 8.0001f)
                                verticalLineTo(19.9571f)
                                curveTo(3.0f, 21.0855f, 4.029f, 22.0001f, 5.2984f, 22.0001f)
                                horizontalLineTo(12.0079f)
                                curveTo(13.2462f, 22.0001f, 14.0f, 21.1008f, 14.0f, 20.0001f)
                                verticalLineTo(17.0001f)
                                horizontalLineTo(18.7466f)
                                curveTo(19.9911f, 17.0001f, 21.0f, 16.1034f, 21.0f, 14.9971f)
                                verticalLineTo(6.0001f)
                                lineTo(17.625f, 3.0001f)
                                close()
                                // First cut-out: from x 5 to 12 and y 10 to 20, with a curve at
                                // its inner corner near (10, 15).
                                moveTo(12.0f, 20.0001f)
                                lineTo(5.0f, 19.9571f)
                                verticalLineTo(9.9971f)
                                horizontalLineTo(10.0f)
                                verticalLineTo(14.9971f)
                                curveTo(10.0f, 16.1016f, 10.7574f, 17.0001f, 12.0f, 17.0001f)
                                verticalLineTo(20.0001f)
                                close()
                                // Second cut-out: from x 12 to 19 and y 5 to 15, with a notch
                                // where its edge steps from 15.375 to 19 at y = 8.
                                moveTo(15.375f, 5.0001f)
                                verticalLineTo(8.0001f)
                                horizontalLineTo(19.0f)
                                verticalLineTo(15.0001f)
                                horizontalLineTo(12.0f)
                                verticalLineTo(5.0001f)
                                horizontalLineTo(15.375f)
                                close()
                            }
                        }
                        .build()
                // The cache is stored before the builder is returned, so later reads skip the
                // build.
                _documentation = builder
                builder
            }

// A single-character entry is additionally masked with a fixed key.
private fun unmaskSingleChar(value: String): CharArray {
    // Only a one-character chunk gets an extra fixed XOR on its character.
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x52).toChar()
    }
    return chars
}

/**
 * Each character is XORed with key XOR a mask that repeats every seven positions. The string is
 * then interned so equal values share one instance.
 */
private fun decodeString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask =
            when (i % 7) {
                0 -> 6
                1 -> 58
                2 -> 28
                3 -> 119
                4 -> 82
                5 -> 28
                else -> 82
            }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
