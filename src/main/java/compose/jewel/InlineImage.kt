/*
 * Renders an image that is supplied both as a decoded Skia image and as its raw bytes. When the
 * URL ends with a suffix taken from a decoded string table, the bytes are decoded again by a Skia
 * codec and passed, with scale factors, to GifAnimation at a fixed display size. Otherwise the
 * decoded image is drawn once as a Compose bitmap. The companion builds the string table when the
 * class loads, before any call to invoke.
 */
package compose.jewel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Data
import org.jetbrains.skia.Image

class InlineImage(
    private val url: String,
    private val density: Density,
    private val image: Image,
    private val actualWidth: Dp,
    private val actualHeight: Dp,
    private val data: ByteArray,
) {
    @Composable
    fun invoke(contentDescription: String) {
        if (url.endsWith(strings[0]!!)) {
            with(density) {
                // Each scale is display pixels per source pixel: for example, 100 dp at density 2
                // is 200 px, so a source image 50 px wide gets a width scale of 4.
                val widthScale = actualWidth.toPx() / image.width
                val heightScale = actualHeight.toPx() / image.height
                GifAnimation(
                    Codec.makeFromData(Data.makeFromBytes(data)),
                    widthScale,
                    heightScale,
                    Modifier.size(actualWidth, actualHeight),
                )
            }
        } else {
            Image(image.toComposeImageBitmap(), contentDescription)
        }

    }
    private companion object {
        // Strings are stored XOR-encoded in length-prefixed chunks and decoded on class load.
        private val strings: Array<String?> = run {
            val strings = arrayOfNulls<String>(2)
            var index = 0
            val encoded = ""
            val length = encoded.length
            var chunkLength = 4
            var offset = -1
            while (true) {
                offset++
                if (encoded.isEmpty()) return@run Array<String?>(2) { "" }
                strings[index++] = decodeString(90, decodeChars(encoded.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= length) break
                // The character just past each chunk holds, as its code, the length of the next
                // chunk.
                chunkLength = encoded[offset].code
            }
            strings
        }

        private fun decodeChars(encoded: String): CharArray {
            val characters = encoded.toCharArray()
            if (characters.size < 2) characters[0] =
                (characters[0].code xor 0x40).toChar()
            return characters
        }

        private fun decodeString(key: Int, characters: CharArray): String {
            for (position in characters.indices) {
                // The mask repeats every seven positions and is XORed with the key, so position 7
                // uses the same mask as position 0.
                val mask = when (position % 7) {
                    0 -> 120
                    1 -> 69
                    2 -> 54
                    3 -> 68
                    4 -> 117
                    5 -> 120
                    else -> 64
                }
                characters[position] = (characters[position].code xor (key xor mask)).toChar()
            }
            return String(characters).intern()
        }
    }
}
