/*
 * Renders a data URL as a Compose image. The URL is decoded, and its bytes go either through the
 * SVG painter loader or through the Skia raster decoder. If the URL is missing or decoding fails,
 * an empty Spacer is drawn instead. Results are remembered per URL hash, and per density for
 * painters, so recomposition does not decode again. Log prefixes and one media type come from a
 * string table that decodeTable builds once when the file loads.
 */
package jewel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.DefaultAlpha
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.loadSvgPainter
import com.jetbrains.toolbox.DataUrl
import java.io.ByteArrayInputStream
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Data
import org.tinylog.kotlin.Logger

/**
 * Loads an image from a data URL. Shows an empty Spacer with the given modifier
 * when the URL is missing or its data can't be decoded.
 */
@Composable
fun ImageFromDataUrl(
  dataUrl: String?,
  contentDescription: String,
  modifier: Modifier = Modifier,
  alpha: Float = DefaultAlpha,
) {
  val dataUrlDecoded = dataUrl?.let { DataUrl.fromString(it) }
  if (dataUrlDecoded != null) {
    val bytes = dataUrlDecoded.rawData()
    // Data that no raster codec reads is vector data (SVG), loaded as a painter.
    val loadAsPainter = dataUrlDecoded.mediaType == strings[5] ||
      remember(dataUrl?.hashCode()) { runCatching { Codec.makeFromData(Data.makeFromBytes(bytes)).close() }.isFailure }
    // A matching media type skips the codec probe by short-circuit. Otherwise the probe only
    // checks whether Codec.makeFromData throws, closes the codec right away and caches that
    // outcome per URL hash.
    if (loadAsPainter) {
      val density = LocalDensity.current
      // Density is part of the key because the loaded SVG painter depends on it. A failed load is
      // logged and cached as null, so it is not retried on recomposition.
      val painter = remember(dataUrl?.hashCode(), density) {
        try {
          ByteArrayInputStream(bytes).use {
            loadSvgPainter(it, density)
          }
        }
        catch (e: Throwable) {
          Logger.warn(strings[1] + e.message)
          null
        }
      }
      if (painter != null) {
        Image(painter, contentDescription, modifier, alpha = alpha)
        return
      }
    }
    // A null painter falls through to here, but loadAsPainter is still true, so the raster branch
    // is skipped and the Spacer is drawn.
    if (loadAsPainter.not()) {
      val bitmap = remember(dataUrl?.hashCode()) {
        try {
          // A decode failure is logged and remembered as null, which also leads to the Spacer.
          org.jetbrains.skia.Image.makeFromEncoded(bytes).toComposeImageBitmap()
        }
        catch (e: Throwable) {
          Logger.warn(strings[2] + e.message)
          null
        }
      }
      if (bitmap != null) {
        Image(bitmap, contentDescription, modifier, alpha = alpha)
        return
      }
    }
  }
  Spacer(modifier)
}

private val strings: Array<String?> = decodeTable()

// Each blob holds encoded chunks: the first has a fixed length, every later one is prefixed by its length char.
private fun decodeTable(): Array<String?> {
  // The count index runs across both blobs, so the second blob's entries follow the first's in the
  // same eight slots.
  val table = arrayOfNulls<String>(8)
  var count = 0
  for ((blob, firstLength, key) in listOf(Triple("", 0x1b, 47), Triple("", 0x25, 46))) {
    var chunkLength = firstLength
    var index = 0
    while (true) {
      if (blob.isEmpty()) return Array<String?>(8) { "" }
      table[count++] = decodeString(key, toKeyChars(blob.substring(index, index + chunkLength)))
      index += chunkLength
      if (index >= blob.length) break
      // The char at index gives the next chunk's length, and index then moves past that length
      // char.
      chunkLength = blob[index].code
      index++
    }
  }
  return table
}

private fun toKeyChars(s: String): CharArray {
  val ca = s.toCharArray()
  @Suppress("SENSELESS_COMPARISON")
  if (ca.size < 2) {
    // A chunk shorter than two chars gets an extra xor on its only char.
    ca[0] = ca[0].code.xor(0x7d).toChar()
  }
  return ca
}

private fun decodeString(key: Int, ca: CharArray): String {
  for (i in 0 until ca.size) {
    // Each char is xored with the blob's key combined with a position mask that repeats every
    // seven chars.
    ca[i] = ca[i].code.xor(key xor when ((i % 7)) {
      0 -> 0x14
      1 -> 0x55
      2 -> 0x48
      3 -> 0xc
      4 -> 0x46
      5 -> 0x60
      else -> 0x7d
    }).toChar()
  }
  return String(ca).intern()
}
