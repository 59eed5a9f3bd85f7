package compose

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Hotkey
import java.awt.Frame
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger

/**
 * A reduced interface for interaction with the main application window.
 */
interface ApplicationWindow {
  /**
   * The AWT frame backing this window, if any.
   */
  val window: Frame?

  /**
   * The native handle for this window.
   */
  val handle: Long

  /**
   * Runs [action] while preventing this window from losing focus.
   */
  fun preventWindowFocusLoss(action: () -> Unit)

  /**
   * Registers a shortcut binding that triggers `action` for a matching key event, specifying whether or not this
   * shortcut is triggered on the 'preview' key event.
   *
   * @return the registered [Shortcut], to be passed to [removeShortcut].
   */
  fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean = true, action: () -> Unit): Shortcut

  /**
   * Unregisters a [shortcut] previously registered with [addShortcut].
   */
  fun removeShortcut(shortcut: Shortcut)

  /**
   * The default key handlers, grouped by key event type.
   */
  val defaultKeyAction: MutableMap<KeyEventType, (KeyEvent) -> Boolean>

  /**
   * Dumps the analytics in the background, waits a second and then terminates the process.
   */
  suspend fun exitGracefully(statisticsManager: StatisticsManager) {
    withContext(SupervisorJob() + Dispatchers.IO) {
      Logger.info(ExitLambdaStrings.lambdaStrings[0])
      launch {
        try {
          statisticsManager.forcedDumpJBAnalytics()
        } catch (@Suppress("TooGenericExceptionCaught") e: Throwable) {
          // A failed analytics dump must not prevent the exit.
        }
      }
      delay(1000L)
      exitProcess(0)
    }
  }
}

private object ExitLambdaStrings {
  val lambdaStrings: Array<String> = decode()

  // Splits the encoded data into length-prefixed chunks and decodes each of them.
  private fun decode(): Array<String> {
    val encoded = ""
    val length = "".length
    val decoded = arrayOfNulls<String>(3)
    var count = 0
    var chunkLength = '\r'.code
    var index = -1
    if (encoded.isEmpty()) return Array(3) { "" }
    while (true) {
      index++
      decoded[count++] = decodeString(62, toXorChars(encoded.substring(index, index + chunkLength)))
      index += chunkLength
      if (index >= length) {
        break
      }
      chunkLength = encoded[index].code
    }
    @Suppress("UNCHECKED_CAST")
    return decoded as Array<String>
  }

  private fun toXorChars(encryptedString: String): CharArray {
    val chars = encryptedString.toCharArray()
    if (chars.size < 2) {
      chars[0] = (chars[0].code xor 0x56).toChar()
    }
    return chars
  }

  private fun decodeString(keyIdentifier: Int, chars: CharArray): String {
    for (idx in chars.indices) {
      val key = when (idx % 7) {
        0 -> 88
        1 -> 1
        2 -> 5
        3 -> 51
        4 -> 75
        5 -> 118
        else -> 86
      }
      chars[idx] = (chars[idx].code xor (keyIdentifier xor key)).toChar()
    }
    return String(chars).intern()
  }
}
