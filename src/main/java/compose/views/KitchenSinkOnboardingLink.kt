/*
 * Provides a row content lambda that shows a link to the onboarding screen and a checkbox
 * controlling whether onboarding is reset first. Its labels come from a seven-slot array filled
 * when the object loads, by two unpack calls over separate pools; the second call starts at the
 * index the first one returned. The checkbox state is remembered inside the lambda, and the link
 * reads it when clicked.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.demo.LocalOnboardingManager
import compose.components.LinkButton
import jewel.Checkbox
import jewel.unit
import navigation.Screen
import navigation.LocalNavigator

internal object KitchenSinkOnboardingLink {

  // XOR-encoded string pool, stored in two parts with different keys
  private val strings: Array<String> = Array(7) { "" }.also {
    // The argument order here is key first, then firstLength, so 55 is the key and 37 is the
    // length of the first chunk.
    val next = unpack(it, 0, "", 55, 37)
    unpack(it, next, "", 60, 33)
  }

  val content: @Composable RowScope.() -> Unit = {
    val navigator = LocalNavigator.current
    val onboardingManager = LocalOnboardingManager.current
    var resetState by remember { mutableStateOf(false) }
    LinkButton(strings[3], {
      // reset is called only when the checkbox is ticked, and always before navigating. When it is
      // unticked, the link only navigates.
      if (resetState) {
        onboardingManager.reset()
      }
      navigator.navigate(Screen.Onboarding)
    })
    Spacer(Modifier.width(3.unit))
    Checkbox(strings[2], resetState, { resetState = it })
  }

  // Splits the pool into length-prefixed segments and decodes each one into the target array.
  private fun unpack(target: Array<String>, start: Int, pool: String, key: Int, firstLength: Int): Int {
    var count = start
    var length = firstLength
    var offset = -1
    // An empty pool leaves its slots as the initial empty strings and returns start unchanged.
    if (pool.isEmpty()) return start
    while (true) {
      offset++
      target[count++] = decode(key, prepare(pool.substring(offset, offset + length)))
      offset += length
      if (offset >= pool.length) {
        return count
      }
      // The length char at offset is skipped by the offset++ at the top of the next pass.
      length = pool[offset].code
    }
  }

  private fun prepare(encoded: String): CharArray {
    val chars = encoded.toCharArray()
    if (chars.size < 2) {
      chars[0] = (chars[0].code xor 0x33).toChar()
    }
    return chars
  }

  private fun decode(key: Int, chars: CharArray): String {
    for (j in chars.indices) {
      val mask = when (j % 7) {
        0 -> 53
        1 -> 22
        2 -> 31
        3 -> 1
        4 -> 98
        5 -> 3
        else -> 51
      }
      // For example, j = 10 picks the mask for 10 % 7 = 3.
      chars[j] = (chars[j].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
  }
}
