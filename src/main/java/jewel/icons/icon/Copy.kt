/*
 * Builds a 24 dp copy icon as a Compose vector on first read and keeps it in a file-private field
 * for later reads. Its name is taken from a file-private table decoded once at initialisation with
 * the same chunk-and-XOR scheme as the other icon files here, but with its own first chunk length,
 * mask and keys.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import jewel.icons.Icon

public val Icon.Copy: ImageVector
  get() {
    if (_copy != null) {
      return _copy!!
    }
    _copy = Builder(name = strings[1], defaultWidth = 24.0.dp, defaultHeight =
        24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
      // Front sheet: a filled 10 by 10 square from (9, 5) to (19, 15).
      path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f,
          strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
          pathFillType = NonZero) {
        moveTo(19.0f, 5.0f)
        horizontalLineTo(9.0f)
        verticalLineTo(15.0f)
        horizontalLineTo(19.0f)
        verticalLineTo(5.0f)
        close()
      }
      path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f,
          strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
          pathFillType = NonZero) {
        // Back sheet: an L-shaped band 2 units wide along the left and bottom, from (5, 9) to (15,
        // 19), leaving a 2-unit gap to the front square on both sides.
        moveTo(5.0f, 9.0f)
        horizontalLineTo(7.0f)
        verticalLineTo(17.0f)
        horizontalLineTo(15.0f)
        verticalLineTo(19.0f)
        horizontalLineTo(5.0f)
        verticalLineTo(9.0f)
        close()
      }
    }.build()

    return _copy!!
  }

private var _copy: ImageVector? = null

// Decoded once on load; every chunk after the first is prefixed by its own length.
private val strings: Array<String> = run {
  val result = arrayOfNulls<String>(2)
  val encoded = ""
  var count = 0
  var chunkLength = 6
  var index = -1
  while (true) {
    index++
    if (encoded.isEmpty()) return@run Array(2) { "" }
    // The getter reads strings[1], the second decoded chunk, whose length comes from the character
    // right after the first 6-character chunk.
    result[count++] = decodeString(25, encoded.substring(index, index + chunkLength).toMaskedChars())
    index += chunkLength
    if (index >= encoded.length) break
    chunkLength = encoded[index].code
  }
  @Suppress("UNCHECKED_CAST")
  (result as Array<String>)
}

/**
 * A one-character array has its character XORed with 0x14; arrays of two or more characters come
 * back unchanged.
 */
private fun String.toMaskedChars() = toCharArray().apply {
  if (size >= 2) return@apply
  this[0] = ((this[0].code) xor 0x14).toChar()
}

private fun decodeString(i: Int, cs: CharArray): String {
  for (k in cs.indices) {
    // For k = 0 the position key is 53, giving 25 xor 53 = 44 as the mask for the first character;
    // keys repeat every seven characters.
    cs[k] = ((cs[k].code xor (i xor when (k % 7) {
    0 -> 53
    1 -> 13
    2 -> 93
    3 -> 27
    4 -> 111
    5 -> 4
    else -> 20
    })).toChar())
  }
  return String(cs).intern()
}
