/*
 * Draws the search input's clear button, an icon button that replaces the field's value with empty
 * text and puts the caret at offset 0. The click lambda is remembered per onValueChange:
 * recompositions with the same callback reuse it, and a new callback produces a new lambda. The
 * button's content description comes from a two-entry table that the companion's init block
 * unpacks at class load, using prepareChars and decryptString.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import jewel.IconButton
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.Clear

// The icon button that clears the search field.
internal class SearchInputClearIcon(
    private val onValueChange: (TextFieldValue) -> Unit,
    private val dirty: Int,
    private val placeholderColor: Color
) {
  @Composable
  operator fun invoke() {
    val clearIcon: ImageVector = Icon.Clear
    val iconSize = 1.5.unit
    val buttonSize = 2.unit
    val contentDescription = decodedStrings[1]
    // remember is keyed on onValueChange, so the lambda is rebuilt only when the callback changes.
    val onClick = remember(onValueChange) {
      {
        // TextRange(0) puts the caret at the start of the now-empty text.
        onValueChange.invoke(
            TextFieldValue(
                "",
                TextRange(0)
            )
        )
      }
    }
    // The icon is 1.5 units inside a 2-unit button and is tinted with the placeholder color.
    IconButton(clearIcon, iconSize, buttonSize, contentDescription, onClick, tint = placeholderColor)
  }

  companion object {
    private val decodedStrings: Array<String>
    private fun prepareChars(str: String): CharArray {
      val charArray = str.toCharArray()
      // Only a one-character chunk gets the extra xor with 18.
      if (charArray.size < 2) {
        charArray[0] = charArray[0].code.xor(18).toChar()
      }
      return charArray
    }

    private fun decryptString(key: Int, charArray: CharArray): String {
      var currentKey = key
      var index = 0
      var limit = charArray.size
      while (true) {
        if (limit <= index) {
          break
        }
        // The mask depends on index % 7. Example: with key 72 at index 0, the mask is 121 and the
        // char is xored with 72 xor 121 = 49.
        val mask = if (index % 7 != 0) if (index % 7 == 1) 72 else if (index % 7 == 2) 52 else if (index % 7 == 3) 9 else if (index % 7 == 4) 29 else if (index % 7 == 5) 25 else 18 else 121
        val savedLimit = limit
        // limit holds the key only for the duration of the xor and is restored from savedLimit, so
        // both the loop bound and currentKey are the same after every pass.
        limit = currentKey
        charArray[index] = (mask xor (charArray[index].code xor limit)).toChar()
        index++
        currentKey = limit
        limit = savedLimit
      }
      return String(charArray).intern()
    }

    // Decodes the length-prefixed string table when the class is loaded
    init {
      val strings = Array<String?>(2) { "" }
      var index = 0
      val str = ""
      val length = str.length
      // The first chunk is 37 chars long. Each later chunk's length is read from the char just
      // before it.
      var chunkLength = 37
      var offset = -1
      // If the packed text is empty, the loop body never runs and both entries keep their initial
      // empty string.
      while (str.isNotEmpty()) {
        offset++
        strings[index++] = decryptString(72, prepareChars(str.substring(offset, offset + chunkLength)))
        // Skipping past the chunk lands on the next length prefix. The loop ends once the offset
        // reaches the end of the text.
        offset += chunkLength
        if (offset >= length) {
          break
        }
        chunkLength = str[offset].code
      }
      @Suppress("UNCHECKED_CAST")
      decodedStrings = strings as Array<String>
    }
  }
}
