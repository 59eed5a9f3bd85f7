/*
 * Handles confirmed deletion of one application's leftover IDE directories. On invoke it records a
 * statistics event tagged with the application's type and version, logs every directory's absolute
 * path joined by a separator, starts the removal as a coroutine on the disk-usage manager, and
 * clears the confirmation state. Its four strings are unpacked once from two packed blocks, each
 * with its own first chunk length and key.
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

internal class DeleteEventHandler(
  private val statisticsManager: StatisticsManager,
  private val application: LeftoverIDEDirectoryInfo.Companion.Application,
  private val infos: List<LeftoverIDEDirectoryInfo>,
  private val diskUsageManager: ApplicationDiskUsage,
  private val confirmDeleteState: MutableState<LeftoverIDEDirectoryInfo.Companion.Application?>
) :
  (EventGenerator) -> Unit {

  companion object {
    // XOR-encoded strings, unpacked from two blocks of length-prefixed chunks
    private val strings: Array<String> = unpackAll()

    private fun unpackAll(): Array<String> {
      val result = arrayOfNulls<String>(4)
      var index = 0
      // The second block resumes at the index where the first stopped, so together they fill the
      // four slots in order.
      index = unpack("", 34, 35, result, index)
      unpack("", 7, 124, result, index)
      @Suppress("UNCHECKED_CAST")
      return result as Array<String>
    }

    private fun unpack(packed: String, firstLength: Int, key: Int, into: Array<String?>, start: Int): Int {
      var index = start
      var chunkLength = firstLength
      var position = -1
      if (packed.isEmpty()) { into.fill(""); return start }
      while (true) {
        position++
        into[index++] = decode(key, prepare(packed.substring(position, position + chunkLength)))
        position += chunkLength
        if (position >= packed.length) {
          return index
        }
        // The char following each chunk gives the next chunk's length, and position++ at the loop
        // top skips it.
        chunkLength = packed[position].code
      }
    }

    private fun prepare(text: String): CharArray {
      val chars = text.toCharArray()
      if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x7f).toChar()
      }
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
        val mask = when (index % 7) {
          0 -> 126
          1 -> 68
          2 -> 74
          3 -> 102
          4 -> 76
          5 -> 88
          else -> 127
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }

  override fun invoke(generator: EventGenerator) {
    statisticsManager.event(
      Counters.UI.LeftoverIDEDirectories,
      EventAction.delete + EventGenerator.mouse + EventData.Tool(application.applicationType) + EventData(
        strings[2] to application.version
      )
    )
    // InfoPathSelector maps each info to its directory's absolute path.
    val paths =
      infos.joinToString(separator = strings[3], transform = InfoPathSelector)
    Logger.info(strings[0] + paths)
    // launch returns without waiting, so the confirmation state is reset before the removal
    // finishes.
    diskUsageManager.launch { RemoveLeftoverDirs(diskUsageManager, infos)() }
    confirmDeleteState.value = null
  }

}
