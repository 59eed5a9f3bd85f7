/*
 * Provides a 24-by-24 vector icon built on first read and cached in a private field. It has two
 * solid paths: a small circle above and a symmetric shape below whose lower middle dips to the
 * bottom edge. The icon's name is the second entry of a file-local string table. That table is
 * decoded once when the file initializes, by slicing length-prefixed chunks, XOR-unmasking each
 * char by position and interning the result.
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

public val Icon.WhatsNew: ImageVector
  get() {
    if (_whatsNew != null) {
      return _whatsNew!!
    }
    _whatsNew =
      ImageVector.Builder(
          name = strings[1],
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
            moveTo(14.042f, 5f)
            // A circle of radius 2 centred on (12.042, 5), drawn as four curves.
            curveTo(14.042f, 6.1046f, 13.1466f, 7f, 12.042f, 7f)
            curveTo(10.9374f, 7f, 10.042f, 6.1046f, 10.042f, 5f)
            curveTo(10.042f, 3.8954f, 10.9374f, 3f, 12.042f, 3f)
            curveTo(13.1466f, 3f, 14.042f, 3.8954f, 14.042f, 5f)
            close()
          }
          path(
            fill = SolidColor(Color(0xFF19191C)),
            stroke = null,
            strokeLineWidth = 0f,
            strokeLineCap = StrokeCap.Butt,
            strokeLineJoin = StrokeJoin.Miter,
            strokeLineMiter = 4f,
            pathFillType = PathFillType.NonZero,
          ) {
            // Path 1
            moveTo(12.039f, 12f)
            // The lower shape starts at the centre point (12.039,12), curves up to the right part,
            // whose edge lies at x=21 from y=8 to about 18, dips to (12.039,22), and mirrors back
            // on the left at x=3.
            curveTo(13.1905f, 9.5621f, 15.6428f, 8.0051f, 18.339f, 8f)
            horizontalLineTo(21f)
            lineTo(21.033f, 17.967f)
            horizontalLineTo(18.039f)
            curveTo(15.4136f, 17.9943f, 13.0556f, 19.5793f, 12.039f, 22f)
            curveTo(10.8873f, 19.5623f, 8.4351f, 18.0053f, 5.739f, 18f)
            horizontalLineTo(3f)
            verticalLineTo(8f)
            horizontalLineTo(5.739f)
            curveTo(8.4352f, 8.0051f, 10.8875f, 9.5621f, 12.039f, 12f)
            close()
          }
        }
        .build()
    return _whatsNew!!
  }

/**
 * Null until the property is first read; then it holds the built image.
 */
private var _whatsNew: ImageVector? = null

// Decodes the file's string table from chunked, XOR-masked text.
private val strings: Array<String> =
  run {
    val strings = arrayOfNulls<String>(2)
    var realIndex = 0
    val encoded = ""
    val lengthEnc = encoded.length
    // This is the first chunk's length; later lengths come from the char after each chunk.
    var chunkSize = 6
    var i = -1
    val key = 96
    while (true) {
      i++
      if (encoded.isEmpty()) return@run Array(2) { "" }
      val bytes = encoded.substring(i, i + chunkSize).toCharArray()
      if (bytes.size < 2) {
        // A one-char chunk gets an extra XOR with 94 first.
        bytes[0] = (bytes[0].code xor 94).toChar()
      }
      for (idx in bytes.indices) {
        val orig = bytes[idx]
        val obfMask =
          when (idx % 7) {
            0 -> 76
            1 -> 4
            2 -> 50
            3 -> 27
            4 -> 94
            5 -> 104
            6 -> 94
            else -> 94
          }
        // Worked example: at index 0 the mask is 76, and 96 xor 76 = 44, so that char is XORed
        // with 44.
        bytes[idx] = (orig.code xor (key xor obfMask)).toChar()
      }
      strings[realIndex++] = String(bytes).intern()
      i += chunkSize
      // Ends when the position reaches the text end; otherwise the char there gives the next
      // chunk's length.
      if (i >= lengthEnc) break
      chunkSize = encoded[i].code
    }
    strings as Array<String>
  }
