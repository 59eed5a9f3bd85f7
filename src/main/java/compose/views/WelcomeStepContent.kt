/*
 * Renders the welcome step of the wizard for the given scope through WelcomeStep.
 */
package compose.views

import androidx.compose.runtime.Composable

import compose.components.WizardScope

internal object WelcomeStepContent {
  private val decodedText: String = decodeString(81, toXorChars(""))

  @Composable
  public fun invoke(scope: WizardScope) {
	  WelcomeStep(scope)
  }

  private fun toXorChars(s: String): CharArray {
    val cs = s.toCharArray()

    // A one-char array gets an extra xor with 0x47 before the per-position pass in decodeString.
    if (cs.size == 1)
    {
      cs[0] = (cs[0].toInt() xor 0x47).toChar()
    }
    return cs
  }

  // XORs each character with the given key combined with a position-dependent value
  private fun decodeString(i: Int, cs: CharArray): String {
    val length = cs.size
    var i2 = 0

    while (i2 < length) {
      val c = cs[i2]
      // The xor value cycles with period 7 over positions, combined with the key i; position 8
      // uses the same value as position 1.
      val i7 = when (i2 % 7) {
        0 -> 16
        1 -> 64
        2 -> 45
        3 -> 75
        4 -> 89
        5 -> 113
        else -> 71
      }
      cs[i2] = (c.toInt() xor (i xor i7)).toChar()
      i2++
    }

    return String(cs).intern()
  }


}
