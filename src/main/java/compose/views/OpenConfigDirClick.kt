/*
 * Handles a click that opens a configuration directory. It records a mouse-driven show event on
 * the leftover-IDE-directories counter, logs the path at debug level, and then asks the OS
 * integration manager to open the path. The event and the log run on the caller's thread. Only
 * openPath is deferred, so invoke returns before the directory is opened.
 */
package compose.views

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

internal class OpenConfigDirClick(
    private val statisticsManager: StatisticsManager,
    private val configDir: String,
    private val localScope: CoroutineScope,
    private val osIntegrationManager: OSIntegrationManager,
) : Function0<Unit> {

    override fun invoke() {
        statisticsManager.event(Counters.UI.LeftoverIDEDirectories, EventAction.show + EventGenerator.mouse)
        Logger.debug("$logPrefix$configDir")
        // Dispatchers.IO keeps the open call off the calling thread; any exception it throws goes
        // to localScope, not to invoke's caller.
        localScope.launch(Dispatchers.IO) { osIntegrationManager.openPath(configDir) }
    }

    companion object {
        /**
         * Built once, when the companion initializes, by passing seed 33 through prepare and then
         * decode.
         */
        private val logPrefix = decode(33, prepare(""))

        // Flips the first char of very short inputs before the main decoding pass
        private fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x47).toChar()
            }
            return chars
        }

        // XOR-decodes the chars with the seed and a repeating 7-entry key
        private fun decode(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val key = when (index % 7) {
                    0 -> 15
                    1 -> 10
                    2 -> 48
                    3 -> 111
                    4 -> 80
                    5 -> 65
                    else -> 71
                }
                // Each char is XORed with seed xor key, so running the same pass again with the
                // same seed restores the input.
                chars[index] = (chars[index].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }

}
