/*
 * Provides the action that dismisses a delete-all confirmation: it logs MESSAGES[0] at debug level
 * and clears the confirmation flag. MESSAGES is unpacked once from a chunked string, each
 * character XORed with a key chosen by its position.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.analytics.EventGenerator
import org.tinylog.kotlin.Logger

// Log text is stored encoded and decoded once, when this file is first used.
private val MESSAGES: Array<String> = run {
    val result = arrayOfNulls<String>(2)
    unpackStrings("", 49, 80, result, 0)
    result.requireNoNulls()
}

/**
 * Reads chunks in order: the first is firstLength characters from index 0, and each later length
 * is the character just after the previous chunk. With firstLength 49, the next length sits at
 * index 49 and its chunk starts at 50. An empty packed fills every slot and returns start.
 */
private fun unpackStrings(packed: String, firstLength: Int, seed: Int, target: Array<String?>, start: Int): Int {
    var count = start
    var length = firstLength
    var index = -1
    if (packed.isEmpty()) { target.fill(""); return start }
    while (true) {
        index++
        target[count++] = decodeChars(seed, maskSingleChar(packed.substring(index, index + length)))
        index += length
        if (index >= packed.length) return count
        // each following chunk is prefixed by its length
        length = packed[index].code
    }
}

/**
 * Only one-character chunks get this extra XOR; longer ones pass through unchanged.
 */
private fun maskSingleChar(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x49).toChar()
    }
    return chars
}

/**
 * Character i is XORed with seed xor keys[i % 7], so the seven keys repeat along the chunk.
 */
private fun decodeChars(seed: Int, chars: CharArray): String {
    val keys = intArrayOf(30, 89, 33, 14, 119, 21, 73)
    for (i in chars.indices) {
        chars[i] = (chars[i].code xor (seed xor keys[i % 7])).toChar()
    }
    return String(chars).intern()
}

internal class DismissDeleteAllAction(
    private val confirmDeleteAllState: MutableState<Boolean>
) : (EventGenerator) -> Unit {
    override fun invoke(generator: EventGenerator) {
        Logger.debug(MESSAGES[0])
        // Clears the flag that marks a delete-all confirmation as pending.
        confirmDeleteAllState.value = false
    }
}
