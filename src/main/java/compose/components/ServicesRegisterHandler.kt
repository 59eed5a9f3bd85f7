/*
 * Records a register action from the services tab as one analytics event. The event combines the
 * register action, a service identifier taken from a companion string table, the services-tab
 * source and the caller's event generator. The table is built once, when the companion
 * initialises. It splits a packed string into length-prefixed chunks and reverses a per-character
 * XOR on each chunk.
 */
package compose.components

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.manager.StatisticsManager

internal class ServicesRegisterHandler(
    private val statisticsManager: StatisticsManager,
) : ((EventGenerator) -> Unit) {

    override fun invoke(eventGenerator: EventGenerator) {
        statisticsManager.event(
            counter = Counters.UI.ServicesActions,
            map = EventAction.register + EventData.Service(strings[1]) +
                    EventSource.serviceTab + eventGenerator
        )
    }

    companion object {
        // Unpacks the length-prefixed encoded constants.
        private val strings: Array<String> = run {
            val result = arrayOfNulls<String>(2)
            var index = 0
            val packed = ""
            val length = "".length
            var chunkLength = '\u000e'.code
            var offset = -1
            if (packed.isEmpty()) return@run Array(2) { "" }
            // Each pass skips one position, reads chunkLength characters, then takes the next
            // chunk's length from the character right after them. For example, with a first length
            // of 14, offset moves from -1 to 0 and indexes 0 to 13 are read; the next length then
            // comes from index 14.
            while (true) {
                offset++
                result[index++] = decode(124, prepare(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                // Stops once offset reaches the end of the packed data, so no length is read past
                // it.
                if (offset >= length) {
                    break
                }
                chunkLength = packed[offset].code
            }
            @Suppress("UNCHECKED_CAST")
            result as Array<String>
        }

        /**
         * Applies an extra XOR only to a chunk of fewer than two characters, changing its first
         * character before decode.
         */
        private fun prepare(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x35).toChar()
            }
            return chars
        }

        /**
         * Reverses each character with key XOR a mask picked by the index modulo 7, so the mask
         * sequence repeats every seven characters. Interning makes equal results share one
         * instance.
         */
        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 116
                    1 -> 75
                    2 -> 42
                    3 -> 112
                    4 -> 4
                    5 -> 17
                    else -> 53
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
