/*
 * Builds the Settings icon on first read and caches it in _settings. Its name is strings[1],
 * decoded once at static initialization. The decoding loop reads length-prefixed chunks, unmask
 * XORs a lone character with 0x3a, and decode applies a seven-step cyclic XOR and interns the
 * result. The path is a hexagon with a round hole.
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

/** Settings icon, built on first use and cached. */
public val Icon.Settings: ImageVector
  get() {
    if (_settings != null) {
      return _settings!!
    }
    // Uses the second decoded string as the vector's name.
    _settings =
      ImageVector.Builder(strings[1], 24.dp, 24.dp, 24.0f, 24.0f)
        .apply {
          // 4279834908 is the decimal form of 0xFF19191C, the same opaque fill the other icons
          // write in hex.
          path(
            fill = SolidColor(Color(4279834908L)),
            fillAlpha = 1.0f,
            stroke = null,
            strokeAlpha = 1.0f,
            strokeLineWidth = 0.0f,
            strokeLineCap = StrokeCap.Butt,
            strokeLineJoin = StrokeJoin.Miter,
            strokeLineMiter = 4.0f,
            pathFillType = PathFillType.EvenOdd,
          ) {
            // Outer contour: a hexagon with vertical sides at x 4 and 20 and points at y 2.8701
            // and 21.1301.
            moveTo(4.0f, 16.5651f)
            lineTo(12.0f, 21.1301f)
            lineTo(20.0f, 16.5651f)
            verticalLineTo(7.4351f)
            lineTo(12.0f, 2.8701f)
            lineTo(4.0f, 7.4351f)
            verticalLineTo(16.5651f)
            close()
            // Inner contour: a circle of radius 4.5 at (12, 12.0001). The control offset 2.4853 is
            // 4.5 × 0.5523. Even-odd fill turns it into a hole.
            moveTo(12.0f, 7.5001f)
            curveTo(14.4853f, 7.5001f, 16.5f, 9.5148f, 16.5f, 12.0001f)
            curveTo(16.5f, 14.4854f, 14.4853f, 16.5001f, 12.0f, 16.5001f)
            curveTo(9.5147f, 16.5001f, 7.5f, 14.4854f, 7.5f, 12.0001f)
            curveTo(7.5f, 9.5148f, 9.5147f, 7.5001f, 12.0f, 7.5001f)
            close()
          }
        }
        .build()
    return _settings!!
  }

private var _settings: ImageVector? = null

/** Encoded string table, decoded once when the file class loads. */
private val strings: Array<String> = run {
  val result = arrayOfNulls<String>(2)
  var index = 0
  val encoded = ""
  val length = "".length
  // The first chunk length is 6; later lengths are the characters preceding each chunk.
  var chunkLength = '\u0006'.code
  var offset = -1
  while (true) {
    offset++
    if (encoded.isEmpty()) return@run Array(2) { "" }
    // Decoding uses key 121.
    result[index++] = decode(121, unmask(encoded.substring(offset, offset + chunkLength)))
    offset += chunkLength
    if (offset >= length) {
      break
    }
    chunkLength = encoded[offset].code
  }
  @Suppress("UNCHECKED_CAST")
  result as Array<String>
}

private fun unmask(text: String): CharArray {
  val chars = text.toCharArray()
  if (chars.size < 2) {
    // Only a single-character chunk is flipped, with 0x3a.
    chars[0] = (chars[0].code xor 0x3a).toChar()
  }
  return chars
}

private fun decode(key: Int, chars: CharArray): String {
  for (position in chars.indices) {
    // At position 4 the mask is 30, and 121 xor 30 = 103, the value XORed in there.
    val mask =
      when (position % 7) {
        0 -> 11
        1 -> 44
        2 -> 24
        3 -> 76
        4 -> 30
        5 -> 85
        else -> 58
      }
    chars[position] = (chars[position].code xor (key xor mask)).toChar()
  }
  return String(chars).intern()
}
