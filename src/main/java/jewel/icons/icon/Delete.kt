/*
 * Builds a 24 dp delete icon as a Compose vector on first read and keeps it in a file-private
 * field, so each later read returns that same ImageVector. Its name comes from a file-private
 * table decoded at initialisation by cutting length-prefixed chunks from an encoded text, masking
 * single-character chunks and XOR-decoding each chunk with keys that cycle every seven positions.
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

public val Icon.Delete: ImageVector
  get() {
    // A non-null field means the vector was already built, so the builder below runs only on the
    // first read.
    if (_delete != null) {
      return _delete!!
    }
    _delete = Builder(name = strings[1], defaultWidth = 24.0.dp, defaultHeight =
        24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
      // Lid: a band tilted with its right end higher, running from x about 6.06 to 17.54, with
      // curved corners at both ends.
      path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f,
          strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
          pathFillType = NonZero) {
        moveTo(7.2706f, 5.3128f)
        lineTo(15.1333f, 3.0648f)
        lineTo(15.1343f, 3.0658f)
        curveTo(16.0536f, 2.8026f, 17.0039f, 3.3646f, 17.2579f, 4.3218f)
        lineTo(17.5392f, 5.3798f)
        lineTo(6.3413f, 8.5797f)
        lineTo(6.0629f, 7.5297f)
        curveTo(5.9402f, 7.0689f, 5.9985f, 6.5761f, 6.2251f, 6.1602f)
        curveTo(6.4517f, 5.7443f, 6.8279f, 5.4394f, 7.2706f, 5.3128f)
        close()
      }
      path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f,
          strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
          pathFillType = NonZero) {
        // Bin body: top edge at y 10 from x 6.48 to 18, sides tapering to a bottom near y 22 whose
        // corners are rounded by the two curves.
        moveTo(6.4795f, 9.9999f)
        horizontalLineTo(18.0f)
        lineTo(16.8556f, 20.7667f)
        curveTo(16.7428f, 21.5005f, 16.1208f, 22.0303f, 15.4079f, 21.9997f)
        horizontalLineTo(9.0716f)
        curveTo(8.3588f, 22.0303f, 7.7367f, 21.5005f, 7.6239f, 20.7667f)
        lineTo(6.4795f, 9.9999f)
        close()
      }
    }.build()

    return _delete!!
  }

private var _delete: ImageVector? = null

// Decoded once on load; every chunk after the first is prefixed by its own length.
private val strings: Array<String> = run {
  // Two slots, one for each chunk the loop decodes; the getter reads the second.
  val result = arrayOfNulls<String>(2)
  val encoded = ""
  var count = 0
  var chunkLength = 6
  var index = -1
  while (true) {
    index++
    if (encoded.isEmpty()) return@run Array(2) { "" }
    result[count++] = decodeString(107, encoded.substring(index, index + chunkLength).toMaskedChars())
    index += chunkLength
    if (index >= encoded.length) break
    chunkLength = encoded[index].code
  }
  @Suppress("UNCHECKED_CAST")
  (result as Array<String>)
}

/**
 * A one-character array has its character XORed with 0x11; arrays of two or more characters come
 * back unchanged.
 */
private fun String.toMaskedChars() = toCharArray().apply {
  if (size >= 2) return@apply
  this[0] = ((this[0].code) xor 0x11).toChar()
}

private fun decodeString(i: Int, cs: CharArray): String {
  for (k in cs.indices) {
    // With i = 107, the mask for k = 0 is 107 xor 39 = 76; it changes with k % 7 and repeats every
    // seven characters.
    cs[k] = ((cs[k].code xor (i xor when (k % 7) {
    0 -> 39
    1 -> 127
    2 -> 75
    3 -> 22
    4 -> 107
    5 -> 105
    else -> 17
    })).toChar())
  }
  // intern returns the JVM's pooled instance for equal text, so equal decoded names share one
  // String object.
  return String(cs).intern()
}
