package compose.views.settings.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.sourceInformation
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import jewel.IconButton
import jewel.getUnit
import jewel.icons.Icon
import jewel.icons.icon.clear
import kotlin.jvm.internal.Lambda

internal class SearchInputClearLambda(
    private val onValueChange: (TextFieldValue) -> Unit,
    private val dirty: Int,
    private val placeholderColor: Color
) : Lambda<Unit>(
  2
), Function2<Composer?, Int, Unit> {
  @Composable
  override fun invoke(composer: Composer?, changedFlags: Int) {
    val xmlUtilExa = XmlUtilExa()
    if (changedFlags and 11 xor 2 != 0 || !composer!!.skipping) {
      val clearIcon: ImageVector = Icon.clear
      val iconSize = getUnit(1.5)
      val iconPadding = getUnit(2)
      val contentDescription = decodedStrings[1]
      composer!!.startReplaceableGroup(-3686930)
      sourceInformation(composer, decodedStrings[0])
      val changed = composer.changed(onValueChange)
      val remembered = composer.rememberedValue()
      val onClick: Any?
      if (!changed && remembered != Composer.Empty) {
        onClick = remembered
      } else {
        val clearAction: () -> Unit = {
          onValueChange.invoke(
              TextFieldValue(
                  "",
                  TextRange(0)
              )
          )
        }
        composer.updateRememberedValue(clearAction)
        onClick = clearAction
      }
      composer.endReplaceableGroup()
      @Suppress("UNCHECKED_CAST")
      IconButton(clearIcon, iconSize, iconPadding, contentDescription, onClick as () -> Unit, null, false, placeholderColor, null, composer, 3072, 352)
      if (xmlUtilExa == null) {
        return
      }
    }
    composer!!.skipToGroupEnd()
  }

  companion object {
    private val decodedStrings: Array<String>
    private fun prepareChars(str: String): CharArray {
      val charArray = str.toCharArray()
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
        val mask = if (index % 7 != 0) if (index % 7 == 1) 72 else if (index % 7 == 2) 52 else if (index % 7 == 3) 9 else if (index % 7 == 4) 29 else if (index % 7 == 5) 25 else 18 else 121
        val savedLimit = limit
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
      val strings = arrayOfNulls<String>(2)
      var index = 0
      val str = ""
      val length = str.length
      var chunkLength = 37
      var offset = -1
      while (true) {
        offset++
        strings[index++] = decryptString(72, prepareChars(str.substring(offset, offset + chunkLength)))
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
