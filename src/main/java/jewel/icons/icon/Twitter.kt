/*
 * Builds a 24-by-24 filled vector icon on first access and caches it in a file-level field, so
 * later reads return the same ImageVector. The icon's name comes from a two-slot string table
 * filled when the file initializes. The table loop cuts packed text into length-prefixed chunks,
 * unmask adjusts one-char chunks, and decode XORs each char with the key combined with a mask
 * chosen by the char's position, then interns the result.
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

/** Twitter icon, built on first use and cached. */
public val Icon.Twitter: ImageVector
  get() {
    if (_twitter != null) {
      return _twitter!!
    }
    // The name is read from the second slot of the string table, so that table must already be
    // filled when the getter first runs.
    _twitter =
      ImageVector.Builder(strings[1], 24.dp, 24.dp, 24.0f, 24.0f)
        .apply {
          path(
            fill = SolidColor(Color(4279834908L)),
            fillAlpha = 1.0f,
            stroke = null,
            strokeAlpha = 1.0f,
            strokeLineWidth = 0.0f,
            strokeLineCap = StrokeCap.Butt,
            strokeLineJoin = StrokeJoin.Miter,
            strokeLineMiter = 4.0f,
            pathFillType = PathFillType.NonZero,
          ) {
            moveTo(8.29f, 20.2496f)
            curveTo(11.3985f, 20.2818f, 14.3897f, 19.064f, 16.5916f, 16.8696f)
            curveTo(18.7935f, 14.6752f, 20.0216f, 11.6882f, 20.0f, 8.5796f)
            curveTo(20.0f, 8.3996f, 20.0f, 8.2196f, 20.0f, 8.0496f)
            curveTo(20.7874f, 7.4634f, 21.4645f, 6.7423f, 22.0f, 5.9196f)
            curveTo(21.2495f, 6.2509f, 20.4543f, 6.4699f, 19.64f, 6.5696f)
            curveTo(20.4964f, 6.0548f, 21.1389f, 5.2491f, 21.45f, 4.2996f)
            curveTo(20.6437f, 4.78f, 19.7609f, 5.1183f, 18.84f, 5.2996f)
            curveTo(17.5673f, 3.9416f, 15.5409f, 3.6084f, 13.9004f, 4.4873f)
            curveTo(12.2598f, 5.3661f, 11.4146f, 7.2377f, 11.84f, 9.0496f)
            curveTo(8.5428f, 8.8728f, 5.4737f, 7.3111f, 3.39f, 4.7496f)
            curveTo(2.3012f, 6.6252f, 2.8571f, 9.0241f, 4.66f, 10.2296f)
            curveTo(4.0072f, 10.2084f, 3.3691f, 10.03f, 2.8f, 9.7096f)
            curveTo(2.8129f, 11.6531f, 4.1855f, 13.3219f, 6.09f, 13.7096f)
            curveTo(5.4866f, 13.8726f, 4.854f, 13.8965f, 4.24f, 13.7796f)
            curveTo(4.7801f, 15.4478f, 6.3169f, 16.5914f, 8.07f, 16.6296f)
            curveTo(6.6339f, 17.7936f, 4.8484f, 18.4416f, 3.0f, 18.4696f)
            curveTo(2.6657f, 18.4707f, 2.3317f, 18.4506f, 2.0f, 18.4096f)
            curveTo(3.8783f, 19.6101f, 6.0608f, 20.2485f, 8.29f, 20.2496f)
            close()
          }
        }
        .build()
    return _twitter!!
  }

/**
 * Null until the property is first read; after that it holds the built image and nothing resets
 * it.
 */
private var _twitter: ImageVector? = null

/** Encoded string table, decoded once when the file class loads. */
private val strings: Array<String> = run {
  val result = arrayOfNulls<String>(2)
  var index = 0
  val encoded = ""
  val length = "".length
  // This is the first chunk's length; each later chunk's length is read from the char just after
  // the previous chunk.
  var chunkLength = '\u0006'.code
  // Starts at -1 because the loop increments before every slice, which gives 0 for the first chunk
  // and skips the length char before each later chunk.
  var offset = -1
  while (true) {
    offset++
    if (encoded.isEmpty()) return@run Array(2) { "" }
    result[index++] = decode(8, unmask(encoded.substring(offset, offset + chunkLength)))
    offset += chunkLength
    // The walk ends when the position after a chunk reaches the text end; result has two slots, so
    // the text may hold at most two chunks.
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
    // A one-char chunk gets an extra XOR with 0x56 before the positional pass in decode.
    chars[0] = (chars[0].code xor 0x56).toChar()
  }
  return chars
}

private fun decode(key: Int, chars: CharArray): String {
  for (position in chars.indices) {
    val mask =
      when (position % 7) {
        0 -> 99
        1 -> 125
        2 -> 29
        3 -> 119
        4 -> 117
        5 -> 103
        else -> 86
      }
    // Worked example: at position 9, 9 % 7 = 2 picks 29, and with key 8 the char is XORed with 8
    // xor 29 = 21. Running the same pass again would restore the input, because XOR is its own
    // inverse.
    chars[position] = (chars[position].code xor (key xor mask)).toChar()
  }
  // intern returns the canonical instance, so equal decoded texts share one String object.
  return String(chars).intern()
}
