/*
 * Turns parsed jsoup nodes into Compose UI for headers, paragraphs, list items and images. Header
 * and Paragraph pass their nodes to Content with a top padding of font size times a ratio looked
 * up in paddingRatios. Li puts a bullet, found by walking up to the enclosing list, beside the
 * item's children laid out through Container. Img loads bytes asynchronously through
 * LocalExternalResourceLoader and draws either an animated GIF or a static bitmap. Tag names,
 * attribute names and ratio keys come from lists filled by unpack when the companion initializes,
 * so they exist before any composable reads them.
 */
package compose.jewel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.demo.LocalExternalResourceLoader
import jewel.unit
import kotlinx.coroutines.launch
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Data
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

class Elements {
    companion object {
        /** Keys of [paddingRatios], kept in packed form. */
        private val ratioKeys: List<String> = ArrayList<String>().apply {
            // Each unpack call appends to the same list, so later indices count across both calls.
            unpack(this, "", 2, 19, 0x32, ::ratioKeyMask)
            unpack(this, "", 2, 19, 0x32, ::ratioKeyMask)
        }

        /** Tag and attribute names, kept in packed form. */
        private val strings: List<String> = ArrayList<String>().apply {
            unpack(this, "", 'J'.code, 121, 0x6d, ::stringMask)
            unpack(this, "", 3, 120, 0x6d, ::stringMask)
        }

        /**
         * Declared after ratioKeys because it reads that list by index while initializing; moving
         * it above would read an unfilled list.
         */
        private val paddingRatios: Map<String, Float> = mapOf(
            ratioKeys[0] to 0.67f,
            ratioKeys[1] to 0.83f,
            ratioKeys[2] to 1.00f,
            ratioKeys[3] to 1.33f,
            ratioKeys[5] to 1.67f,
            ratioKeys[4] to 2.33f,
            "" to 0.25f,
        )

        @Composable
        fun Header(level: Int, nodes: List<Node>, style: TextStyle) {
            // Everything composed in the block inherits this content color: onBackground in a
            // light theme, white otherwise.
            CompositionLocalProvider(
                LocalContentColor
                        provides
                        if (MaterialTheme.colors.isLight) {
                            MaterialTheme.colors.onBackground
                        } else {
                            Color.White
                        }
            ) {
                Content(
                    nodes = nodes,
                    style = style,
                    modifier = Modifier.padding(
                        verticalPaddings(
                            fontSize = style.fontSize.value,
                            ratio = paddingRatios.getValue(ratioKeys[level - 1]),
                        )
                    )
                )
            }
        }

        @Composable
        fun Paragraph(nodes: List<Node>, style: TextStyle) {
            Content(
                nodes = nodes,
                style = style,
                modifier = Modifier.padding(
                    verticalPaddings(
                        fontSize = style.fontSize.value,
                        ratio = paddingRatios.getValue(""),
                    )
                )
            )
        }

        @Composable
        fun Li(nodes: List<Node>, style: TextStyle) {
            Row {
                Content(
                    nodes = listOf(TextNode(computeListBullet(nodes.firstOrNull()))),
                    style = style,
                    modifier = Modifier.padding(end = 1.unit)
                )
                Column {
                    // The Column's scope is handed on so Container can lay out all of the item's
                    // nodes.
                    Container(this, nodes)
                }
            }
        }

        /**
         * Determine bullet (numbering) based on level of nesting in lists.
         *
         * @param node node, which is a firstChild of li
         */
        private fun computeListBullet(node: Node?): String {
            // A node with no enclosing list gets no bullet.
            val list = parentList(node) ?: return ""

            return when {
                // The number is the item's position among matching siblings, plus one, so the
                // third one shows "3". If the node's parent is not among them, indexOf gives -1
                // and the bullet reads "0".
                list.tagName() == strings[15] -> {
                    val index = list.children().filter {
                        it.tagName() == strings[23]
                    }.indexOf(node?.parent())
                    "${index + 1}"
                }
                // Both remaining branches return an empty string, so only the first kind of list
                // is numbered.
                list.parent()?.tagName() == strings[31] -> ""
                else -> ""
            }
        }

        /**
         * Checks the node itself first, then each ancestor in turn, and returns the first element
         * with either tag, or null at the root.
         */
        private tailrec fun parentList(node: Node?): Element? {
            if (node == null) {
                return null
            }
            if (node is Element && (node.tagName() == strings[17] || node.tagName() == strings[2])) {
                return node
            }
            return parentList(node.parent())
        }

        @Composable
        fun Img(node: Node) {
            val externalResourceLoader = LocalExternalResourceLoader.current

            // the image's first attribute stands for its source while the attribute's name is hidden
            val path = node.attr(strings[18]).ifEmpty { node.attributes().firstOrNull()?.value.orEmpty() }

            // An empty array means nothing has loaded yet; remember keeps the state across
            // recompositions.
            val bytes = remember { mutableStateOf(ByteArray(0)) }
            val coroutineScope = rememberCoroutineScope()
            // The effect restarts when path changes. Writing the loaded bytes to the state
            // triggers recomposition, and a null result stores an empty array.
            LaunchedEffect(path) {
                coroutineScope.launch {
                    bytes.value = externalResourceLoader.load(path) ?: ByteArray(0)
                }
            }

            // Nothing is drawn until bytes arrive, or at all if loading failed.
            if (bytes.value.isEmpty()) return
            val image = Image.makeFromEncoded(bytes.value)
            if (Codec.makeFromData(Data.makeFromBytes(bytes.value)).encodedImageFormat == EncodedImageFormat.GIF) {
                val width = node.attr(strings[10]).toIntOrNull()
                val height = node.attr(strings[33]).toIntOrNull()
                val ratio = image.width / image.height.toFloat()
                // Width comes from the width attribute, else from height × aspect ratio, else from
                // the image's own width, and is capped at 392. For an 800×400 image with only
                // height 100, the width is 200, so scaleX = 200/800 and scaleY = (200/2)/400, both
                // 0.25.
                val desiredWidth = (width ?: height?.times(ratio)?.toInt() ?: image.width)
                    .coerceAtMost(392)

                GifAnimation(
                    codec = Codec.makeFromData(Data.makeFromBytes(bytes.value)),
                    scaleX = desiredWidth.toFloat() / image.width,
                    scaleY = (desiredWidth / ratio) / image.height,
                )
            } else {
                // A static image is drawn at its encoded size. Its description is the attribute's
                // value, which is empty when the attribute is missing.
                Image(
                    bitmap = image.toComposeImageBitmap(),
                    contentDescription = node.attr(strings[12])
                )
            }
        }
        /**
         * Only top padding is produced. The font size's numeric value is reused directly as dp.
         */
        internal fun verticalPaddings(fontSize: Float, ratio: Float): PaddingValues {
            val pad = fontSize * ratio
            return PaddingValues(top = pad.dp, bottom = 0.dp)
        }

        /**
         * Reads packed strings into [out]: the first segment is [firstLength] characters long,
         * every later one is preceded by a character holding its length.
         */
        private fun unpack(
            out: MutableList<String>,
            packed: String,
            firstLength: Int,
            key: Int,
            shortMask: Int,
            mask: (Int) -> Int,
        ) {
            var length = firstLength
            var start = 0
            while (true) {
                // An empty packed string yields 34 empty entries and ends the call.
                if (packed.isEmpty()) return repeat(34) { out += "" }
                // substring throws if a segment's length runs past the end of packed.
                val chars = packed.substring(start, start + length).toCharArray()
                // A one-character segment first gets an extra XOR with shortMask.
                if (chars.size < 2) {
                    chars[0] = (chars[0].code xor shortMask).toChar()
                }
                for (position in chars.indices) {
                    // Each character is XORed with key combined with the mask for its position,
                    // and the mask repeats every seven positions.
                    chars[position] = (chars[position].code xor (key xor mask(position))).toChar()
                }
                // Interning lets equal strings share one instance.
                out.add(String(chars).intern())
                start += length
                if (start >= packed.length) {
                    return
                }
                // The character after a segment holds the next segment's length and is skipped
                // before reading.
                length = packed[start].code
                start++
            }
        }

        /** Mask applied to a character of [ratioKeys], chosen by its position. */
        private fun ratioKeyMask(position: Int): Int = when (position % 7) {
            0 -> 98
            1 -> 16
            2 -> 118
            3 -> 84
            4 -> 53
            5 -> 47
            else -> 50
        }

        /** Mask applied to a character of [strings], chosen by its position. */
        private fun stringMask(position: Int): Int = when (position % 7) {
            0 -> 12
            1 -> 34
            2 -> 13
            3 -> 86
            4 -> 32
            5 -> 17
            else -> 109
        }
    }
}
