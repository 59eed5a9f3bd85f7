/*
 * Builds a 24 dp help icon as a Compose vector on first read and keeps it in a file-private field,
 * so later reads return the same ImageVector. Its builder name comes from a string table filled
 * once at file initialisation by slicing length-prefixed chunks from an encoded text and
 * XOR-decoding each one. The table and its helpers are private to this file, so same-named ones in
 * sibling icon files do not clash.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.EvenOdd
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import jewel.icons.Icon

public val Icon.ContextHelp: ImageVector
  get() {
    if (_contextHelp != null) {
      return _contextHelp!!
    }
    _contextHelp = Builder(name = strings[0], defaultWidth = 24.0.dp, defaultHeight =
        24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
      // Outer circle of radius 10 and inner circle of radius about 8.57, both centred on (12, 12);
      // EvenOdd fill leaves only the ring between them filled.
      path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f,
          strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
          pathFillType = EvenOdd) {
        moveTo(22.0f, 12.0f)
        curveTo(22.0f, 17.5228f, 17.5228f, 22.0f, 12.0f, 22.0f)
        curveTo(6.4771f, 22.0f, 2.0f, 17.5228f, 2.0f, 12.0f)
        curveTo(2.0f, 6.4771f, 6.4771f, 2.0f, 12.0f, 2.0f)
        curveTo(17.5228f, 2.0f, 22.0f, 6.4771f, 22.0f, 12.0f)
        close()
        moveTo(20.5719f, 12.0f)
        curveTo(20.5719f, 16.7339f, 16.7343f, 20.5714f, 12.0005f, 20.5714f)
        curveTo(7.2666f, 20.5714f, 3.429f, 16.7339f, 3.429f, 12.0f)
        curveTo(3.429f, 7.2661f, 7.2666f, 3.4286f, 12.0005f, 3.4286f)
        curveTo(16.7343f, 3.4286f, 20.5719f, 7.2661f, 20.5719f, 12.0f)
        close()
      }
      // A hook curve ending near y 14.86 above a separate square from (11.29, 15.81) to (13.19,
      // 17.71); the two subpaths do not overlap.
      path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f,
          strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
          pathFillType = EvenOdd) {
        moveTo(11.286f, 17.7143f)
        horizontalLineTo(13.1908f)
        verticalLineTo(15.8095f)
        horizontalLineTo(11.286f)
        verticalLineTo(17.7143f)
        close()
        moveTo(12.2382f, 6.2857f)
        curveTo(10.1335f, 6.2857f, 8.4287f, 7.9905f, 8.4287f, 10.0952f)
        horizontalLineTo(10.3335f)
        curveTo(10.3335f, 9.0476f, 11.1906f, 8.1905f, 12.2382f, 8.1905f)
        curveTo(13.2859f, 8.1905f, 14.143f, 9.0476f, 14.143f, 10.0952f)
        curveTo(14.143f, 12.0f, 11.2859f, 11.7619f, 11.2859f, 14.8571f)
        horizontalLineTo(13.1906f)
        curveTo(13.1906f, 12.7143f, 16.0478f, 12.4762f, 16.0478f, 10.0952f)
        curveTo(16.0478f, 7.9905f, 14.343f, 6.2857f, 12.2382f, 6.2857f)
        close()
      }
    }.build()

    return _contextHelp!!
  }

private var _contextHelp: ImageVector? = null

// Decoded once on load; every chunk after the first is prefixed by its own length.
private val strings: Array<String> = run {
  val result = arrayOfNulls<String>(2)
  val encoded = ""
  var count = 0
  var chunkLength = 11
  var index = -1
  while (true) {
    // index starts at -1 so the first pass reads from 0, and later passes step over the length
    // character the previous pass stopped on; an empty encoded text ends the block before any
    // substring is cut.
    index++
    if (encoded.isEmpty()) return@run Array(2) { "" }
    result[count++] = decodeString(25, encoded.substring(index, index + chunkLength).toMaskedChars())
    index += chunkLength
    if (index >= encoded.length) break
    // The next chunk's length is the character code at index: after the first 11-character chunk
    // index is 11, the code there becomes chunkLength, and the next pass reads from 12.
    chunkLength = encoded[index].code
  }
  @Suppress("UNCHECKED_CAST")
  (result as Array<String>)
}

private fun String.toMaskedChars() = toCharArray().apply {
  if (size >= 2) return@apply
  this[0] = ((this[0].code) xor 8).toChar()
}

private fun decodeString(i: Int, cs: CharArray): String {
  for (k in cs.indices) {
    // Each character is XORed with i xor a key chosen by position modulo 7; at k = 8, k % 7 is 1,
    // so the mask is 25 xor 38 = 63, and applying the same mask again restores the input.
    cs[k] = ((cs[k].code xor (i xor when (k % 7) {
    0 -> 22
    1 -> 38
    2 -> 45
    3 -> 37
    4 -> 16
    5 -> 69
    else -> 8
    })).toChar())
  }
  return String(cs).intern()
}
