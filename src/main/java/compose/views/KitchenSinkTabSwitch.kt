/*
 * Shows a demo tab switch with five tabs whose titles come from a string table built once, when
 * the object is first used. The `strings` initializer unpacks two length-prefixed blocks, passing
 * each chunk through maskSingleChar and then decode. `content` reads the table by index, and
 * object initialization finishes the table before `content` can run. The selected tab lives in
 * remembered Compose state, which the switch's callback overwrites and which drives the next
 * recomposition.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.jetbrains.toolbox.analytics.EventGenerator
import compose.components.TabSwitch
import compose.components.TabSwitchItemTitleImpl
import jewel.unit

internal object KitchenSinkTabSwitch {
    // Encoded string table stored in two blocks, each decoded with its own seed;
    // every entry after the first of a block is prefixed by its length.
    private val strings: Array<String> = run {
        // Eight slots start as non-null empty strings, so a slot that no block reaches still holds
        // a usable value.
        val result = Array(8) { "" }
        var count = 0
        var seed = 12
        var encoded = ""
        var length = encoded.length
        var chunkLength = 5
        // The offset starts at -1 because each pass increments it first. With chunkLength 5, the
        // first chunk is substring(0, 5), and the offset then moves to 5, where that character's
        // code gives the next chunk's length.
        var offset = -1
        var secondBlock = false
        // With no packed text there is nothing to unpack, and the prefilled table is returned
        // unchanged.
        if (encoded.isEmpty()) return@run result
        while (true) {
            offset++
            result[count++] = decode(seed, maskSingleChar(encoded.substring(offset, offset + chunkLength)))
            offset += chunkLength
            if (offset < length) {
                // The character right after a chunk is the length prefix of the following chunk;
                // its char code is the length.
                chunkLength = encoded[offset].code
                continue
            }
            // Running out of the second block ends the loop. Running out of the first block
            // restarts the loop on the second block, with its own seed and a fresh chunk length
            // and offset.
            if (secondBlock) {
                break
            }
            secondBlock = true
            seed = 74
            encoded = ""
            length = encoded.length
            chunkLength = 5
            offset = -1
        }
        result
    }

    val content: @Composable RowScope.() -> Unit = {
        var selectedIndexState by remember { mutableStateOf(0) }
        TabSwitch(
            listOf(
                TabSwitchItemTitleImpl(
                    strings[1],
                    // the kitchen sink scrolls as a whole
                    scrollable = false,
                    content = ComposableSingletonsKitchenSinkKt.firstTabText
                ),
                TabSwitchItemTitleImpl(
                    strings[0],
                    // the kitchen sink scrolls as a whole
                    scrollable = false,
                    content = ComposableSingletonsKitchenSinkKt.secondTabText
                ),
                TabSwitchItemTitleImpl(
                    strings[2],
                    // the kitchen sink scrolls as a whole
                    scrollable = false,
                    enabled = false,
                    content = ComposableSingletonsKitchenSinkKt.thirdTabText
                ),
                TabSwitchItemTitleImpl(
                    strings[3],
                    // the kitchen sink scrolls as a whole
                    scrollable = false,
                    content = ComposableSingletonsKitchenSinkKt.fourthTabText
                ),
                TabSwitchItemTitleImpl(
                    strings[6],
                    // the kitchen sink scrolls as a whole
                    scrollable = false,
                    enabled = false,
                    content = ComposableSingletonsKitchenSinkKt.fifthTabText
                )
            ),
            selectedIndexState,
            { index: Int, _: EventGenerator -> selectedIndexState = index },
            padding = 0.unit
        )
    }

    /**
     * Only a chunk shorter than two characters gets the extra XOR with 0x46; longer chunks pass
     * through unchanged. Since chars[0] is always touched in that branch, a chunk must have at
     * least one character.
     */
    private fun maskSingleChar(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x46).toChar()
        }
        return chars
    }

    /**
     * Each character is XORed with the seed combined with a mask that repeats every seven
     * positions, so index 7 uses the same mask as index 0. The array is changed in place, and
     * interning makes equal results share one instance.
     */
    private fun decode(seed: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 45
                1 -> 80
                2 -> 46
                3 -> 93
                4 -> 97
                5 -> 92
                else -> 70
            }
            chars[index] = (chars[index].code xor (seed xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
