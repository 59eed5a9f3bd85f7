/*
 * Offers composable helpers: a relative-time text built from translated plural keys, effects that
 * tie a signal subscription or a set of window shortcuts to the composition's lifetime, and a
 * soft-hyphen inserter. The translation keys come from a 32-slot table that decodeStrings fills
 * from two packed blocks when the file initializes.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectScope

import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n

import compose.Shortcut

// Texts are stored encoded and decoded once when the file is loaded.
private val strings: Array<String> = decodeStrings()

private fun decodeStrings(): Array<String> {
  val result = arrayOfNulls<String>(32)
  var count = 0
  // Each packed block holds the length of its first entry separately; every following entry is
  // prefixed by a char holding its length.
  fun unpack(packed: String, firstLength: Int, key: Int) {
    var start = 0
    var length = firstLength
    while (true) {
      // Empty packed text fills all 32 slots with the empty string and ends this block.
      if (packed.isEmpty()) return result.fill("")
      result[count++] = decode(key, toChars(packed.substring(start, start + length)))
      start += length
      if (start >= packed.length) return
      length = packed[start].code
      // Steps past the length char, so the next slice starts at the entry itself.
      start++
    }
  }
  unpack("", 5, 21)
  // The second block continues from count, so its entries follow the first block's.
  unpack("", 28, 66)
  @Suppress("UNCHECKED_CAST")
  return result as Array<String>
}

private fun toChars(s: String): CharArray {
  val chars = s.toCharArray()
  if (chars.size < 2) {
    // A one-char entry is XORed with 0x5c before the positional pass.
    chars[0] = (chars[0].code xor 0x5c).toChar()
  }
  return chars
}

private fun decode(key: Int, chars: CharArray): String {
  for (index in chars.indices) {
    val mask =
        when (index % 7) {
          0 -> 112
          1 -> 122
          2 -> 118
          3 -> 10
          4 -> 35
          5 -> 12
          else -> 92
        }
    // Worked example with key 21: index 0 picks 112, and 21 xor 112 = 101, so that char is XORed
    // with 101.
    chars[index] = (chars[index].code xor (key xor mask)).toChar()
  }
  return String(chars).intern()
}

@Composable
fun humanizedRelativeTime(epochMillis: Long): String {
  val i18n = LocalI18n.current
  val now = System.currentTimeMillis()
  // Whole seconds elapsed, truncated; an epochMillis in the future gives a negative value, which
  // takes the first branch.
  val diff = (now - epochMillis) / 1000

  return when {
    diff < 60 -> i18n.tr(strings[19])
    diff < 3600 -> {
      val minutes = diff / 60
      // trn gets the count twice, once to choose the singular or plural key and once as the format
      // argument.
      i18n.trn(strings[18], strings[13], minutes, minutes)
    }
    diff < 86400 -> {
      val hours = diff / 3600
      // Example: a diff of 7200 fails the 3600 test but passes 86400, so hours = 7200 / 3600 = 2.
      i18n.trn(strings[3], strings[17], hours, hours)
    }
    diff < 604800 -> {
      val days = diff / 86400
      i18n.trn(strings[29], strings[4], days, days)
    }
    diff < 2592000 -> {
      val weeks = diff / 604800
      i18n.trn(strings[11], strings[20], weeks, weeks)
    }
    diff < 31536000 -> {
      val months = diff / 2592000
      // A month is taken as 30 days (2592000 s) and a year as 365 days (31536000 s), so 40 days
      // gives 1 month.
      i18n.trn(strings[27], strings[25], months, months)
    }
    else -> {
      val years = diff / 31536000
      i18n.trn(strings[6], strings[9], years, years)
    }
  }
}

@Composable
fun <T> DisposableSignalSubscription(block: DisposableEffectScope.() -> Subscription<T>) {
  // Keyed on Unit, so block runs once when the effect enters composition, and unsubscribe runs
  // only when it leaves.
  DisposableEffect(Unit) {
    val subscription = block()
    onDispose {
      subscription.unsubscribe()
    }
  }
}

@Composable
fun DisposableShortcutSubscription(input: Any, block: ShortcutSubscriptionScope.() -> Unit) {
  val window = LocalApplicationWindow.current

  // Keyed on input: when input changes, the old shortcuts are removed and block runs again with a
  // fresh list.
  DisposableEffect(input) {
    val shortcuts: MutableList<Shortcut> = ArrayList()
    val shortcutSubscriptionScope = ShortcutSubscriptionScope(shortcuts, window)
    shortcutSubscriptionScope.block()

    onDispose {
      shortcuts.forEach { window.removeShortcut(it) }
    }
  }
}

fun String.breakable(): String {
  // Insert a soft hyphen (U+00AD) after each character to allow word breaks
  var builder = StringBuilder()
  // Example: "ab" becomes a, soft hyphen, b, soft hyphen, so a hyphen also follows the last char.
  for (x in this) {
    builder = builder.append(x).append('\u00AD')
  }
  return builder.toString()
}
