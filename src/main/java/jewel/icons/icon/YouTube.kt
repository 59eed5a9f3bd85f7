/*
 * Provides a 24-by-24 vector icon built on first read and cached in a private field. It draws a
 * rounded, wide rectangle with a right-pointing triangle cut out, and its name is the second entry
 * of a file-local string table. A run block fills that table when the file initializes. It slices
 * the packed text into chunks whose lengths are stored in the text, XORs each char with a key and
 * a position-based mask, and interns the result.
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

public val Icon.YouTube: ImageVector
  get() {
    if (_youTube != null) {
      return _youTube!!
    }
    _youTube =
      ImageVector.Builder(
          name = strings[1],
          defaultWidth = 24.dp,
          defaultHeight = 24.dp,
          viewportWidth = 24f,
          viewportHeight = 24f,
        )
        .apply {
          // EvenOdd filling leaves any point enclosed by both the outline and the inner triangle
          // unpainted, whatever direction the triangle is drawn in.
          path(
            fill = SolidColor(Color(0xFF19191C)),
            stroke = null,
            strokeLineWidth = 0f,
            strokeLineCap = StrokeCap.Butt,
            strokeLineJoin = StrokeJoin.Miter,
            strokeLineMiter = 4f,
            pathFillType = PathFillType.EvenOdd,
          ) {
            // Path 0
            moveTo(21.0054f, 5.6171f)
            // The outer outline goes clockwise from the upper right corner: down the right side at
            // about x=22, along the bottom, up the left side at x=2 and across the top.
            curveTo(21.435f, 6.2502f, 21.7074f, 6.9766f, 21.7999f, 7.7361f)
            curveTo(21.9245f, 8.8829f, 21.9913f, 10.0353f, 22f, 11.1889f)
            verticalLineTo(12.8068f)
            curveTo(21.9913f, 13.9605f, 21.9245f, 15.113f, 21.7999f, 16.26f)
            curveTo(21.7071f, 17.0187f, 21.4347f, 17.7444f, 21.0054f, 18.3768f)
            curveTo(20.4906f, 18.9415f, 19.7656f, 19.2686f, 19.0016f, 19.2808f)
            curveTo(16.2026f, 19.4953f, 12f, 19.5028f, 12f, 19.5028f)
            curveTo(12f, 19.5028f, 6.7996f, 19.4521f, 5.1997f, 19.2882f)
            curveTo(4.376f, 19.2728f, 3.5885f, 18.9471f, 2.9946f, 18.3761f)
            curveTo(2.565f, 17.7438f, 2.2926f, 17.018f, 2.2001f, 16.2592f)
            curveTo(2.0754f, 15.1123f, 2.0087f, 13.9599f, 2f, 12.8063f)
            verticalLineTo(11.1883f)
            curveTo(2.0087f, 10.0349f, 2.0755f, 8.8827f, 2.2001f, 7.7361f)
            curveTo(2.2929f, 6.9767f, 2.5653f, 6.2503f, 2.9946f, 5.6171f)
            curveTo(3.5089f, 5.052f, 4.2344f, 4.7254f, 4.9984f, 4.7151f)
            curveTo(7.7969f, 4.4981f, 11.995f, 4.4981f, 11.995f, 4.4981f)
            // This short segment bridges the two top-centre points, which lie about 0.009 apart.
            horizontalLineTo(12.0044f)
            curveTo(12.0044f, 4.4981f, 16.2026f, 4.4981f, 19.0016f, 4.7151f)
            curveTo(19.7656f, 4.7253f, 20.4912f, 5.052f, 21.0054f, 5.6171f)
            close()
            // The inner triangle has vertices (15.7544,12.0002), (9.5024,8.249) and
            // (9.5024,15.7515), pointing to the right.
            moveTo(15.7544f, 12.0002f)
            lineTo(9.5024f, 8.249f)
            verticalLineTo(15.7515f)
            lineTo(15.7544f, 12.0002f)
            close()
          }
        }
        .build()
    return _youTube!!
  }

/**
 * Null until the first read; after that it holds the built image.
 */
private var _youTube: ImageVector? = null

// Decodes the file's string table from chunked, XOR-masked text.
private val strings: Array<String> =
  run {
    val strings = arrayOfNulls<String>(2)
    var realIndex = 0
    val encoded = ""
    val lengthEnc = encoded.length
    // This is the first chunk's length; each following length is read from the char after the
    // previous chunk.
    var chunkSize = 6
    var i = -1
    val key = 78
    while (true) {
      i++
      if (encoded.isEmpty()) return@run Array(2) { "" }
      val bytes = encoded.substring(i, i + chunkSize).toCharArray()
      if (bytes.size < 2) {
        // A one-char chunk gets an extra XOR with 19 before the positional pass.
        bytes[0] = (bytes[0].code xor 19).toChar()
      }
      for (idx in bytes.indices) {
        val orig = bytes[idx]
        val obfMask =
          when (idx % 7) {
            0 -> 96
            1 -> 9
            2 -> 44
            3 -> 23
            4 -> 34
            5 -> 81
            6 -> 19
            else -> 19
          }
        // Worked example: at index 1 the mask is 9, and 78 xor 9 = 71, so that char is XORed with
        // 71.
        bytes[idx] = (orig.code xor (key xor obfMask)).toChar()
      }
      strings[realIndex++] = String(bytes).intern()
      i += chunkSize
      // Stops at the text end; otherwise the char at i gives the next chunk's length.
      if (i >= lengthEnc) break
      chunkSize = encoded[i].code
    }
    strings as Array<String>
  }
