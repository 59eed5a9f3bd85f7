/*
 * Supplies a 24-by-24 vector icon, built on first read and cached in a private field. It draws one
 * filled path: a triangle with rounded corners, with a dot and a bar cut out of it. Its name is
 * the first entry of a file-local string table. A run block decodes that table once by cutting
 * packed text into chunks whose lengths the text itself carries, XOR-unmasking each char by
 * position and interning the results.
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

public val Icon.Warning: ImageVector
  get() {
    if (_warning != null) {
      return _warning!!
    }
    _warning =
      ImageVector.Builder(
          name = strings[0],
          defaultWidth = 24.dp,
          defaultHeight = 24.dp,
          viewportWidth = 24f,
          viewportHeight = 24f,
        )
        .apply {
          path(
            fill = SolidColor(Color(0xFF19191C)),
            stroke = null,
            strokeLineWidth = 0f,
            strokeLineCap = StrokeCap.Butt,
            strokeLineJoin = StrokeJoin.Miter,
            strokeLineMiter = 4f,
            pathFillType = PathFillType.NonZero,
          ) {
            // Path 0
            moveTo(12.9459f, 3.5521f)
            // The first subpath runs from the top vertex down to the bottom right, along the
            // bottom edge and back up, which traces the triangle clockwise on screen.
            lineTo(21.5199f, 18.4001f)
            curveTo(21.9439f, 19.1351f, 21.8499f, 20.0001f, 21.0009f, 20.0001f)
            horizontalLineTo(3.8549f)
            curveTo(3.0049f, 20.0001f, 2.0379f, 19.1351f, 2.4629f, 18.4001f)
            lineTo(11.0359f, 3.5521f)
            curveTo(11.233f, 3.211f, 11.597f, 3.001f, 11.9909f, 3.001f)
            curveTo(12.3848f, 3.001f, 12.7488f, 3.211f, 12.9459f, 3.5521f)
            close()
            // The second subpath is a circle of radius 1.5 centred on (11.9909, 16.5001), drawn as
            // four curves in the opposite direction to the triangle, so NonZero filling leaves it
            // as a hole.
            moveTo(13.4909f, 16.5001f)
            curveTo(13.4909f, 15.6717f, 12.8193f, 15.0001f, 11.9909f, 15.0001f)
            curveTo(11.1624f, 15.0001f, 10.4909f, 15.6717f, 10.4909f, 16.5001f)
            curveTo(10.4909f, 17.3285f, 11.1624f, 18.0001f, 11.9909f, 18.0001f)
            curveTo(12.8193f, 18.0001f, 13.4909f, 17.3285f, 13.4909f, 16.5001f)
            close()
            // The third subpath is a 2-by-5 rectangle from (11,8) to (13,13). It runs the same way
            // as the circle, so it is cut out as well.
            moveTo(10.9999f, 8.0001f)
            verticalLineTo(13.0001f)
            horizontalLineTo(12.9999f)
            verticalLineTo(8.0001f)
            horizontalLineTo(10.9999f)
            close()
          }
        }
        .build()
    return _warning!!
  }

/**
 * Null until the first read of the property; after that it holds the built image.
 */
private var _warning: ImageVector? = null

// Decodes the file's string table from chunked, XOR-masked text.
private val strings: Array<String> =
  run {
    val strings = arrayOfNulls<String>(2)
    var realIndex = 0
    val encoded = ""
    val lengthEnc = encoded.length
    // This is the first chunk's length; each later chunk's length is read from the char that
    // follows the previous chunk.
    var chunkSize = 7
    // Starts at -1 so that the increment at the top of the loop yields 0 first and later skips
    // each length char.
    var i = -1
    val key = 114
    while (true) {
      i++
      if (encoded.isEmpty()) return@run Array(2) { "" }
      val bytes = encoded.substring(i, i + chunkSize).toCharArray()
      if (bytes.size < 2) {
        // A one-char chunk gets an extra XOR with 48 before the positional pass.
        bytes[0] = (bytes[0].code xor 48).toChar()
      }
      for (idx in bytes.indices) {
        val orig = bytes[idx]
        val obfMask =
          when (idx % 7) {
            0 -> 48
            1 -> 71
            2 -> 76
            3 -> 46
            4 -> 121
            5 -> 30
            6 -> 48
            else -> 48
          }
        // Worked example: at index 3 the mask is 46, and 114 xor 46 = 92, so that char is XORed
        // with 92.
        bytes[idx] = (orig.code xor (key xor obfMask)).toChar()
      }
      strings[realIndex++] = String(bytes).intern()
      i += chunkSize
      // The walk stops once the position passes the text end; otherwise the char at i gives the
      // next chunk's length.
      if (i >= lengthEnc) break
      chunkSize = encoded[i].code
    }
    strings as Array<String>
  }
