/*
 * Shows the end-user agreement: a heading built by XOR-unmasking a character sequence, then the
 * agreement HTML from the composition-provided manager, all inside a scrollable column whose
 * default padding is vertical only.
 */
package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.demo.LocalEndUserAgreementManager
import components.layout.ScrollableColumn
import compose.jewel.SimpleHtmlView
import jewel.unit

@Composable
fun EuaText(
  modifier: Modifier = Modifier,
  paddings: PaddingValues = PaddingValues(horizontal = 0.unit, vertical = DEFAULT_BLINKER_HEIGHT),
) {
  // The agreement manager is read from the composition local, so a provider must be present above
  // this composable.
  val manager = LocalEndUserAgreementManager.current
  Column(
    modifier = modifier,
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    // The heading and the HTML body scroll together within the given paddings.
    ScrollableColumn(paddings = paddings) {
      Text(text = unmaskString(37, unmaskChars("")), style = MaterialTheme.typography.h1)

      SimpleHtmlView(
        html = manager.euaText,
        modifier = Modifier.padding(end = 1.unit),
      )
    }
  }
}

// Single-character strings are additionally masked with a fixed value.
private fun unmaskChars(s: String): CharArray {
  val chars = s.toCharArray()
  // Arrays of any other length are returned unchanged, so only the per-position mask applies to
  // them.
  if (chars.size == 1) {
    chars[0] = (chars[0].code xor 0x6d).toChar()
  }
  return chars
}

// XORs each character with the key combined with a position-dependent value.
private fun unmaskString(key: Int, chars: CharArray): String {
  for (index in chars.indices) {
    // The mask cycles every seven positions; for example, index 8 gives 8 % 7 = 1, so mask 99, and
    // with key 37 each character is XORed with 37 xor 99 = 70.
    val mask = when (index % 7) {
      0 -> 67
      1 -> 99
      2 -> 78
      3 -> 116
      4 -> 56
      5 -> 20
      else -> 109
    }
    chars[index] = (chars[index].code xor (key xor mask)).toChar()
  }
  // Interning returns the JVM's pooled instance for equal text.
  return String(chars).intern()
}
