/*
 * Lays out one row of the tools settings section, showing either a loader or disk usage, plus a
 * confirmation dialog that clears the application cache. Two remembered flags drive the row:
 * confirmDialogVisible opens the dialog, and clearingState switches between the loader and the
 * disk-usage content while the clear runs. The dialog's labels come from a table of translation
 * keys decoded at file load with a two-block XOR scheme.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.DiskUsage

import compose.components.Dialog
import compose.components.decorations.FadeInOut

import jewel.unit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.xnap.commons.i18n.I18n

// Encoded translation keys of this section, decoded when the file is loaded.
private val toolsSectionTexts: Array<String?> = decodeToolsSectionTexts()

private fun decodeToolsSectionTexts(): Array<String?> {
  val texts = arrayOfNulls<String>(15)
  var count = 0
  var data = ""
  var length = data.length
  var chunk = '!'.code
  var position = -1
  var key = 28
  var lastPart = false
  if (data.isEmpty()) return Array(15) { "" }
  // Reads length-prefixed chunks from the first block with key 28; when that block runs out, the
  // loop switches once to the second block with key 74 and its own first-chunk length, and
  // lastPart ends the loop after that block.
  while (true) {
    position++
    texts[count++] = decodeText(key, unmaskText(data.substring(position, position + chunk)))
    position += chunk
    if (position < length) {
      chunk = data[position].code
      continue
    }
    if (lastPart) break
    // Second encoded block uses its own length and key.
    data = ""
    length = data.length
    chunk = '?'.code
    position = -1
    key = 74
    lastPart = true
  }
  return texts
}

private fun unmaskText(text: String): CharArray {
  val chars = text.toCharArray()
  if (chars.size < 2) {
    chars[0] = (chars[0].code xor 0x63).toChar()
  }
  return chars
}

private fun decodeText(key: Int, chars: CharArray): String {
  for (index in chars.indices) {
    val mask = when (index % 7) {
      0 -> 79
      1 -> 102
      2 -> 83
      3 -> 65
      4 -> 109
      5 -> 112
      else -> 99
    }
    chars[index] = (chars[index].code xor (key xor mask)).toChar()
  }
  return String(chars).intern()
}

@Composable
internal fun RowScope.ToolsSectionRowContent(
  i18n: I18n,
  applicationManager: ApplicationManager,
  diskUsage: State<DiskUsage>,
) {
  val clearingState = remember { mutableStateOf(false) }

  val confirmDialogVisible = remember { mutableStateOf(false) }

  if (confirmDialogVisible.value) {
    Dialog(
      title = i18n.tr(toolsSectionTexts[13]),
      text = i18n.tr(toolsSectionTexts[14]),
      onPrimaryAction = {
        confirmDialogVisible.value = false
        CoroutineScope(Dispatchers.Main).launch {
          // Runs in a coroutine on the main dispatcher, so the state flag is written there, while
          // clearCache itself is moved to the IO dispatcher.
          clearingState.value = true
          // runCatching captures any failure from clearCache, so the chained also resets
          // clearingState on both success and failure and the disk-usage content returns; the
          // error itself is dropped.
          runCatching {
            withContext(Dispatchers.IO) {
              applicationManager.clearCache()
            }
          }.also { clearingState.value = false }
        }
      },
      dismissButton = i18n.tr(toolsSectionTexts[10]),
      primaryButton = i18n.tr(toolsSectionTexts[7]),
      onDismissAction = remember(confirmDialogVisible) { CloseDialogHandler(confirmDialogVisible) },
    )
  }

  Box(
    modifier = Modifier.heightIn(min = 3.unit),
    contentAlignment = Alignment.CenterStart,
  ) {
    // The two FadeInOut blocks use opposite visibility, so exactly one of the loader and the
    // disk-usage content is shown as clearingState flips.
    FadeInOut(visible = clearingState.value) {
      ToolsSectionLoaderContent(i18n = i18n)()
    }
    FadeInOut(visible = !clearingState.value) {
      ToolsSectionDiskUsageContent(i18n, confirmDialogVisible, diskUsage)(this)
    }
  }
}
