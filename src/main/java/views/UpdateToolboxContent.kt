/*
 * Builds the content of the self-update box as a composable lambda. Under a JewelTheme, it shows a
 * BoxWithHotkey bound to UpdateToolbox, with a translated text from LabelStrings, and fills it
 * with MainLinkButtonContent. One onClick goes to both the box and the button content. It starts
 * updateManager.update(false) in GlobalScope, so the update is not tied to the composition that
 * launched it. LabelStrings is an object whose three labels are decoded once, when it is first
 * accessed.
 */
package views

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.i18n.tra
import compose.jewel.BoxWithHotkey
import compose.navigation.UpdateToolbox
import jewel.JewelTheme
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

// Encoded string table: length-prefixed chunks, each XOR-decoded with a rotating key.
private object LabelStrings {
    val labels: Array<String>

    init {
        // Slots are pre-filled with empty strings, so a slot the loop does not reach is never null
        // for the cast below.
        val result = Array<String?>(3) { "" }
        var index = 0
        val encoded = ""
        val length = "".length
        var chunkLength = 11
        var start = -1
        // The loop runs only for non-empty text. start begins at -1, so the first chunk starts at
        // index 0 with length 11.
        while (encoded.isNotEmpty()) {
            start++
            val decoded = decode(21, unmask(encoded.substring(start, start + chunkLength)))
            result[index++] = decoded
            start += chunkLength
            // Reaching or passing the end stops the loop. Otherwise the char at start gives the
            // next chunk's length.
            if (start >= length) {
                break
            }
            chunkLength = encoded[start].code
        }
        @Suppress("UNCHECKED_CAST")
        labels = result as Array<String>
    }

    private fun unmask(value: String): CharArray {
        val chars = value.toCharArray()
        if (chars.size < 2) {
            // A one-char chunk is XORed with 0x4e before the positional decode.
            chars[0] = (chars[0].code xor 0x4e).toChar()
        }
        return chars
    }

    private fun decode(seed: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val key = when (i % 7) {
                0 -> 40
                1 -> 81
                2 -> 26
                3 -> 73
                4 -> 45
                5 -> 30
                else -> 78
            }
            // Each char is XORed with seed combined with its position's key, where the key cycles
            // every 7 positions.
            chars[i] = (chars[i].code xor (seed xor key)).toChar()
        }
        return (String(chars) as java.lang.String).intern()
    }
}

class UpdateToolboxContent(
    private val updateManager: UpdateManager,
    private val i18n: I18n,
    private val selfUpdates: UpdateInfo,
) {
    /**
     * content is a property, so the same lambda instance is handed out each time it is read. Its
     * receiver is the AnimatedVisibilityScope of the caller's animation.
     */
    val content: @Composable AnimatedVisibilityScope.() -> Unit = {
        val onClick: () -> Unit = {
            GlobalScope.launch {
                updateManager.update(false)
            }
        }
        JewelTheme(true) {
            BoxWithHotkey(
                UpdateToolbox,
                i18n.tra(LabelStrings.labels[2], LabelStrings.labels[1] to LabelStrings.labels[0]),
                onClick,
            ) {
                MainLinkButtonContent(i18n, selfUpdates, onClick)()
            }
        }
    }
}
