/*
 * Shows a tagged-text demo that reports the last link clicked. decodedStrings is unpacked once
 * from two length-prefixed blocks: prepareChars and then decode run on each chunk, the first block
 * with seed 76 and the second with seed 67. invoke renders entry 3 as tagged text, maps entry 8 to
 * the help icon for inline icons, and stores a clicked URL in remembered state. Once that state is
 * non-empty, it shows the URL followed by entry 6.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import compose.components.TaggedText

import jewel.unit

internal object KitchenSinkTaggedText {
    // Packed string table stored in two blocks, each decoded with its own seed
    private val decodedStrings: Array<String> = run {
        // Eleven slots start as empty strings, so entries that no chunk fills stay non-null.
        val strings = Array(11) { "" }
        var index = 0
        var seed = 76
        var packed = ""
        var length = packed.length
        // Both blocks start with a 28-character chunk. Later lengths come from the character that
        // follows each chunk.
        var chunkLength = 28
        var position = -1
        var secondBlock = false
        if (packed.isEmpty()) return@run strings
        while (true) {
            position++
            strings[index++] = decode(seed, prepareChars(packed.substring(position, position + chunkLength)))
            position += chunkLength
            if (position < length) {
                chunkLength = packed[position].code
            } else if (!secondBlock) {
                secondBlock = true
                seed = 67
                packed = ""
                length = packed.length
                chunkLength = 28
                position = -1
            } else {
                break
            }
        }
        strings
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        // An empty value means no link has been clicked yet; the length check below relies on
        // this.
        val clickedUrlState = androidx.compose.runtime.remember {
            androidx.compose.runtime.mutableStateOf("")
        }
        androidx.compose.foundation.layout.Column(
            modifier = androidx.compose.ui.Modifier,
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
            horizontalAlignment = androidx.compose.ui.Alignment.Start
        ) {
            // Keying on the state object keeps the same lambda instance across recompositions, so
            // TaggedText gets a stable callback.
            val onClickedUrlChange = androidx.compose.runtime.remember(clickedUrlState) {
                { url: String -> clickedUrlState.value = url }
            }
            TaggedText(text = decodedStrings[3], onLinkClick = onClickedUrlChange, inlineIcons = mapOf(
                    decodedStrings[8] to ComposableSingletonsKitchenSinkKt.helpIcon)
)
            // The spacer and the line appear only after a link click has stored a non-empty URL.
            if (clickedUrlState.value.length > 0) {
                androidx.compose.foundation.layout.Spacer(Modifier.height(1.unit))
                androidx.compose.material.Text(text = clickedUrlState.value + decodedStrings[6])
            }
        }
    }

    /**
     * A chunk shorter than two characters gets an extra XOR with 0x40 on its first character, so a
     * chunk must be non-empty.
     */
    private fun prepareChars(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x40).toChar()
        }
        return chars
    }

    /**
     * The key for each position is the seed XORed with a mask that cycles every seven characters;
     * for example, i = 9 uses the mask for i % 7 = 2.
     */
    private fun decode(seed: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val key = when (i % 7) {
                0 -> 44
                1 -> 117
                2 -> 96
                3 -> 3
                4 -> 119
                5 -> 99
                else -> 64
            }
            chars[i] = (chars[i].code xor (seed xor key)).toChar()
        }
        return String(chars).intern()
    }
}
