/*
 * Builds the Slack icon on first access and caches it in _slack, returning the same ImageVector on
 * later reads. It is one even-odd path: a long outer contour and a small inner quadrilateral that
 * becomes a hole. The name is strings[1], taken from a two-entry table decoded once at static
 * initialization. Decoding walks length-prefixed chunks, and unmask XORs a lone character with 5.
 * decode then XORs each character with key 101 combined with a mask that repeats every 7
 * positions, and interns the result.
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

/** Slack icon, built on first use and cached. */
public val Icon.Slack: ImageVector
  get() {
    if (_slack != null) {
      return _slack!!
    }
    // The second decoded string names the vector, as in Settings.
    _slack =
      ImageVector.Builder(strings[1], 24.dp, 24.dp, 24.0f, 24.0f)
        .apply {
          // 4279834908 equals 0xFF19191C, the opaque fill shared with the other icons.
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
            // The outer contour starts and ends at (20.55, 11.83) and runs through the whole
            // outline before the single close() below.
            moveTo(20.55f, 11.83f)
            // Groups of cubic curves like these round off the end of a bar. Each group turns about
            // 180° between two straight runs.
            curveTo(20.25f, 11.54f, 19.88f, 11.39f, 19.43f, 11.39f)
            curveTo(19.27f, 11.39f, 19.11f, 11.42f, 18.93f, 11.49f)
            // Straight lineTo runs connect the rounded ends along the notches between bars. For
            // example, (17.16, 12.1) to (16.02, 8.68) is one edge of the right-hand notch.
            lineTo(17.16f, 12.1f)
            lineTo(16.02f, 8.68f)
            lineTo(17.72f, 8.1f)
            curveTo(18.04f, 7.99f, 18.3f, 7.8f, 18.52f, 7.54f)
            curveTo(18.73f, 7.28f, 18.84f, 6.98f, 18.84f, 6.66f)
            curveTo(18.84f, 6.23f, 18.69f, 5.87f, 18.38f, 5.59f)
            curveTo(18.07f, 5.3f, 17.7f, 5.16f, 17.27f, 5.16f)
            curveTo(17.11f, 5.16f, 16.95f, 5.18f, 16.8f, 5.22f)
            lineTo(15.05f, 5.81f)
            // The contour continues clockwise around the top: this run leads into the rounded end
            // near (12.98, 3).
            lineTo(14.48f, 4.07f)
            curveTo(14.37f, 3.76f, 14.18f, 3.5f, 13.9f, 3.3f)
            curveTo(13.63f, 3.1f, 13.32f, 3.0f, 12.98f, 3.0f)
            curveTo(12.56f, 3.0f, 12.19f, 3.15f, 11.89f, 3.46f)
            curveTo(11.58f, 3.77f, 11.43f, 4.13f, 11.43f, 4.56f)
            curveTo(11.43f, 4.73f, 11.46f, 4.9f, 11.52f, 5.07f)
            lineTo(12.1f, 6.8f)
            lineTo(8.73f, 7.94f)
            lineTo(8.15f, 6.21f)
            curveTo(8.05f, 5.88f, 7.85f, 5.62f, 7.58f, 5.43f)
            curveTo(7.31f, 5.24f, 7.0f, 5.14f, 6.66f, 5.14f)
            curveTo(6.23f, 5.14f, 5.86f, 5.29f, 5.56f, 5.6f)
            curveTo(5.26f, 5.91f, 5.11f, 6.28f, 5.11f, 6.71f)
            curveTo(5.11f, 6.87f, 5.14f, 7.04f, 5.2f, 7.21f)
            lineTo(5.77f, 8.94f)
            // The left side follows the same pattern: a straight notch edge, then curves rounding
            // the bar end near x 3.
            lineTo(4.07f, 9.51f)
            curveTo(3.76f, 9.61f, 3.5f, 9.81f, 3.3f, 10.08f)
            curveTo(3.1f, 10.35f, 3.0f, 10.66f, 3.0f, 11.0f)
            curveTo(3.0f, 11.43f, 3.15f, 11.8f, 3.44f, 12.09f)
            curveTo(3.73f, 12.38f, 4.1f, 12.53f, 4.53f, 12.53f)
            curveTo(4.69f, 12.53f, 4.86f, 12.5f, 5.05f, 12.44f)
            lineTo(6.74f, 11.86f)
            lineTo(7.88f, 15.25f)
            lineTo(6.19f, 15.82f)
            curveTo(5.88f, 15.92f, 5.62f, 16.12f, 5.42f, 16.39f)
            curveTo(5.22f, 16.66f, 5.12f, 16.97f, 5.12f, 17.31f)
            curveTo(5.12f, 17.75f, 5.27f, 18.11f, 5.56f, 18.4f)
            curveTo(5.85f, 18.69f, 6.22f, 18.83f, 6.66f, 18.83f)
            curveTo(6.81f, 18.83f, 6.99f, 18.79f, 7.2f, 18.73f)
            // Along the bottom, the runs and curves mirror the top, passing the rounded end near
            // (10.95, 21).
            lineTo(8.87f, 18.17f)
            lineTo(9.46f, 19.93f)
            curveTo(9.56f, 20.26f, 9.76f, 20.52f, 10.03f, 20.71f)
            curveTo(10.3f, 20.9f, 10.61f, 21.0f, 10.95f, 21.0f)
            curveTo(11.38f, 21.0f, 11.75f, 20.84f, 12.05f, 20.53f)
            curveTo(12.35f, 20.22f, 12.5f, 19.86f, 12.5f, 19.43f)
            curveTo(12.5f, 19.26f, 12.47f, 19.09f, 12.41f, 18.92f)
            lineTo(11.82f, 17.15f)
            lineTo(15.17f, 16.0f)
            lineTo(15.78f, 17.8f)
            curveTo(15.89f, 18.13f, 16.08f, 18.39f, 16.36f, 18.58f)
            curveTo(16.63f, 18.77f, 16.94f, 18.87f, 17.28f, 18.87f)
            curveTo(17.7f, 18.87f, 18.07f, 18.71f, 18.37f, 18.4f)
            curveTo(18.67f, 18.09f, 18.82f, 17.73f, 18.82f, 17.3f)
            curveTo(18.82f, 17.11f, 18.79f, 16.94f, 18.74f, 16.79f)
            lineTo(18.13f, 14.98f)
            lineTo(19.99f, 14.34f)
            // The last two curves return exactly to the start point, so close() adds no visible
            // segment.
            curveTo(20.66f, 14.1f, 21.0f, 13.63f, 21.0f, 12.93f)
            curveTo(21.0f, 12.49f, 20.85f, 12.12f, 20.55f, 11.83f)
            close()
            // Second contour: the quadrilateral with corners (14.19, 13.08), (10.84, 14.22),
            // (9.70, 10.83) and (13.05, 9.67). Because the path uses even-odd fill and this shape
            // lies inside the outer contour, it is left unfilled.
            moveTo(14.1902f, 13.0799f)
            lineTo(10.8402f, 14.2199f)
            lineTo(9.7002f, 10.8299f)
            lineTo(13.0502f, 9.6699f)
            lineTo(14.1902f, 13.0799f)
            close()
          }
        }
        .build()
    return _slack!!
  }

/**
 * Stays null until the getter first stores the built vector.
 */
private var _slack: ImageVector? = null

/** Encoded string table, decoded once when the file class loads. */
private val strings: Array<String> = run {
  val result = arrayOfNulls<String>(2)
  var index = 0
  val encoded = ""
  val length = "".length
  // The first chunk length is 6; each later length is the character just before its chunk.
  var chunkLength = '\u0006'.code
  var offset = -1
  while (true) {
    offset++
    if (encoded.isEmpty()) return@run Array(2) { "" }
    // This table decodes with key 101.
    result[index++] = decode(101, unmask(encoded.substring(offset, offset + chunkLength)))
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
    // Only a one-character chunk is XORed with 5; longer chunks are copied unchanged.
    chars[0] = (chars[0].code xor 5).toChar()
  }
  return chars
}

private fun decode(key: Int, chars: CharArray): String {
  for (position in chars.indices) {
    // At position 3 the mask is 118, and 101 xor 118 = 19, the value XORed into that character.
    val mask =
      when (position % 7) {
        0 -> 3
        1 -> 57
        2 -> 59
        3 -> 118
        4 -> 39
        5 -> 118
        else -> 5
      }
    chars[position] = (chars[position].code xor (key xor mask)).toChar()
  }
  // Returns the interned instance, so equal decoded names share one String.
  return String(chars).intern()
}
