/*
 * Provides a `Shape` whose outline is a rounded rectangle with a corner radius of half the width,
 * so a square becomes a circle. Its `toString` text comes from a string table built once, when the
 * object is created, by XOR-decoding length-prefixed chunks.
 */
package compose.components.decorations

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

public val RoundShape: Shape = object : Shape {
    private val strings: Array<String?> = decodeStringTable()

    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline.Rounded {
        // The radius depends only on the width: a 40 by 40 size gives radius 20, which makes a
        // circle.
        return Outline.Rounded(RoundRect(size.toRect(), CornerRadius(size.width / 2)))
    }

    override fun toString(): String {
        return strings[2]!!
    }
}

// The strings are stored encoded as length-prefixed chunks and decoded once.
private fun decodeStringTable(): Array<String?> {
    val table = arrayOfNulls<String>(3)
    var count = 0
    val data = ""
    val length = data.length
    var chunkLength = 7
    var position = -1
    // An empty source still yields three non-null entries, so the `!!` lookup in `toString`
    // succeeds.
    if (data.isEmpty()) return Array<String?>(3) { "" }
    while (true) {
        position++
        table[count++] = decodeChars(84, toEncodedChars(data.substring(position, position + chunkLength)))
        position += chunkLength
        if (position >= length) {
            break
        }
        chunkLength = data[position].code
    }
    return table
}

private fun toEncodedChars(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size < 2) {
        // Only single-char chunks get this extra XOR before the shared decoding.
        chars[0] = (chars[0].code xor 0x5d).toChar()
    }
    return chars
}

private fun decodeChars(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // Each char is XORed with the key combined with one of seven masks, chosen by index modulo
        // 7, so index 8 reuses the mask of index 1.
        val mask = when (index % 7) {
            0 -> 62
            1 -> 28
            2 -> 116
            3 -> 37
            4 -> 68
            5 -> 11
            else -> 93
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // Interning makes equal decoded strings share one instance.
    return String(chars).intern()
}
