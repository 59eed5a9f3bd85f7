/*
 * Provides clipboard-copy UI for Compose. CopyToClipboard wraps its content in a tooltip area and
 * gives it a scope whose copy hands text to the OS integration taken from LocalOsIntegration. Both
 * CopyToClipboardButton overloads draw a copy icon button inside that scope. The string overload
 * wraps its text in a remembered provider and delegates to the provider overload, which reads the
 * text only on click. The tooltip label comes from a string table built once, when the file
 * initializes.
 */
package components

import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp

import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration

import compose.jewel.TooltipArea

import jewel.IconButton
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.Copy

@Composable
public fun CopyToClipboard(content: @Composable CopyToClipboardScope.() -> Unit) {
  val osIntegrationManager = LocalOsIntegration.current
  val i18n = LocalI18n.current
  // Remembered without keys, so the scope keeps the osIntegrationManager captured on first
  // composition.
  val contentScope = remember {
    object : CopyToClipboardScope {
      override fun copy(value: String) {
        osIntegrationManager.setToClipboard(value)
      }
    }
  }
  TooltipArea(i18n.tr(decodedStrings[13])) { contentScope.content() }
}

@Composable
public fun CopyToClipboardButton(
  contentDescription: String,
  imageSize: Dp = 2.unit,
  size: Dp = COPY_BUTTON_SIZE,
  tint: Color = LocalContentColor.current.copy(LocalContentAlpha.current),
  textProvider: () -> String,
) {
  CopyToClipboard {
    IconButton(Icon.Copy, imageSize, size, contentDescription, {
      copy(textProvider())
    }, Modifier.pointerHoverIcon(PointerIcon.Hand), tint = tint)
  }
}

@Composable
public fun CopyToClipboardButton(
  textToCopy: String,
  contentDescription: String,
  imageSize: Dp = 2.unit,
  size: Dp = COPY_BUTTON_SIZE,
  tint: Color = LocalContentColor.current.copy(LocalContentAlpha.current),
) {
  // Keyed on textToCopy so a new provider is made only when the text changes.
  val textProvider = remember(textToCopy) { { textToCopy } }
  return CopyToClipboardButton(contentDescription, imageSize, size, tint, textProvider)
}

public val COPY_BUTTON_SIZE: Dp = 2.25.unit

public var lastTag: String? = ""

private val decodedStrings: Array<String?> = decodeStringTable()

// Decodes the encoded string table of this file, chunk by chunk.
private fun decodeStringTable(): Array<String?> {
  // Fourteen slots, covering the index 13 read for the tooltip.
  val table = arrayOfNulls<String>(0x0e)
  var pos = 0
  var last = ""
  var length = last.length
  lastTag = ""
  // First chunk length; each later length is the character code just before its chunk.
  var count = 0x0a

  var i1: Int = -1
  if (last.isEmpty()) return Array<String?>(0x0e) { "" }
  out1@while (true) {
    var key = 93
    i1++
    var input = last.substring(i1, i1 + count)
    var i = -1
    while (true) {
      val str = decodeChars(key, toMaskedChars(input))
      when (i) {
        0 -> {
          table[pos++] = str
          i1 += count
          if (i1 >= length) {
            return table
          }
          count = last[i1].code
        }
        else -> {
          table[pos++] = str
          i1 += count
          if (i1 < length) {
            count = last[i1].code
            continue@out1
          }
          last = ""
          length = last.length
          count = 0x25
          i1 = -1
        }
      }
      // Chunks after the first use key 82 instead of 93.
      key = 82
      i1++
      input = last.substring(i1, i1 + count)
      i = 0
    }
  }
}

private fun toMaskedChars(value: String): CharArray {
  val chars = value.toCharArray()
  // Only chunks of one character get the extra xor with 0x14.
  if (chars.size < 2) {
    chars[0] = (chars[0].code xor 0x14).toChar()
  }
  return chars
}

private fun decodeChars(key: Int, chars: CharArray): String {
  for (index in chars.indices) {
    // The mask repeats every 7 positions and is xored with the key, e.g. index 8 gives 8 % 7 = 1,
    // mask 23.
    val mask = when (index % 7) {
      0 -> 77
      1 -> 23
      2 -> 59
      3 -> 105
      4 -> 53
      5 -> 26
      else -> 20
    }
    chars[index] = (chars[index].code xor (key xor mask)).toChar()
  }
  // Interned so equal results share one instance.
  return String(chars).intern()
}
