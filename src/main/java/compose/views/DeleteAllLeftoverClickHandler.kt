/*
 * Handles a confirmed request to delete all leftover IDE directories. It records a usage
 * statistic, logs every directory's absolute path and starts the removal in the disk-usage
 * manager's coroutine scope. It then clears the confirmation flag. Message texts come from a table
 * built once: unpackStrings cuts packed text into chunks and passes each chunk through
 * maskSingleChar and decodeChars.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

// Texts are stored encoded in two packed blocks and decoded once, when this file is first used.
private val MESSAGES: Array<String> = run {
    // There are four slots. The first block fills them from index 0 and returns the next free
    // index, and the second block continues from that index.
    val result = arrayOfNulls<String>(4)
    val count = unpackStrings("", 2, 16, result, 0)
    unpackStrings("", 3, 7, result, count)
    result.requireNoNulls()
}

private fun unpackStrings(packed: String, firstLength: Int, seed: Int, target: Array<String?>, start: Int): Int {
    var count = start
    var length = firstLength
    var index = -1
    // On empty input every slot of the target is set to an empty string, so requireNoNulls never
    // sees a null.
    if (packed.isEmpty()) { target.fill(""); return start }
    // Index starts at -1 and is bumped at the top of the loop. So the first chunk starts at 0, and
    // each later chunk starts just past its one-character length prefix. For example, with
    // firstLength 2 the first chunk is 0..2, the prefix is at 2 and the next chunk starts at 3.
    while (true) {
        index++
        target[count++] = decodeChars(seed, maskSingleChar(packed.substring(index, index + length)))
        index += length
        if (index >= packed.length) return count
        // each following chunk is prefixed by its length
        length = packed[index].code
    }
}

private fun maskSingleChar(text: String): CharArray {
    val chars = text.toCharArray()
    // Only chunks of one character get this extra XOR before the shared key pass.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x2a).toChar()
    }
    return chars
}

private fun decodeChars(seed: Int, chars: CharArray): String {
    val keys = intArrayOf(69, 46, 92, 17, 102, 88, 42)
    for (i in chars.indices) {
        // Each char is XORed with seed XOR a key chosen by position, cycling through the seven
        // keys; for example, position 8 uses keys[1].
        chars[i] = (chars[i].code xor (seed xor keys[i % 7])).toChar()
    }
    return String(chars).intern()
}

internal class DeleteAllLeftoverClickHandler(
    private val statisticsManager: StatisticsManager,
    private val leftoverIDEDirectoryInfos: List<LeftoverIDEDirectoryInfo>,
    private val diskUsageManager: ApplicationDiskUsage,
    private val confirmDeleteAllState: MutableState<Boolean>
) : (EventGenerator) -> Unit {
    override fun invoke(generator: EventGenerator) {
        statisticsManager.event(
            Counters.UI.LeftoverIDEDirectories,
            EventAction.delete + EventGenerator.mouse + EventData(MESSAGES[2] to true)
        )
        // Joins every directory's absolute path through LeftoverDirectoryPathMapper, using the
        // separator text from the table.
        Logger.info(
            MESSAGES[1] + leftoverIDEDirectoryInfos.joinToString(
                separator = MESSAGES[0],
                transform = LeftoverDirectoryPathMapper
            )
        )
        // Removal runs in a launched coroutine, so invoke returns before the deletion finishes.
        diskUsageManager.launch {
            diskUsageManager.removeLeftoverIDEDirs(leftoverIDEDirectoryInfos)
        }
        // Clearing the flag closes the confirmation at once, without waiting for the removal.
        confirmDeleteAllState.value = false
    }
}
