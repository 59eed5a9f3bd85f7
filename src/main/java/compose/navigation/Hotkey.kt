/*
 * Describes a keyboard shortcut as a key code plus a list of modifier codes from
 * java.awt.event.KeyEvent, tests Compose key events against it, and renders it as text with
 * KeyEvent.getKeyText. Equality compares the key and the modifiers without regard to their order,
 * and aliases take no part in matching or equality.
 */
package compose.navigation

import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import com.jetbrains.toolbox.OS
import java.awt.event.KeyEvent
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent

class Hotkey(
  private val modifiers: List<Int>,
  private val key: Int,
  val aliases: List<Hotkey> = emptyList()
) {

  @Suppress("unused")
  constructor(key: Int) : this(emptyList(), key)

  constructor(modifier: Int, key: Int, aliases: List<Hotkey> = emptyList()) : 
    this(listOf(modifier), key, aliases)

  override fun toString(): String = stringify(modifiers, key)

  fun matches(event: ComposeKeyEvent): Boolean {
    if (this.key != event.key.nativeKeyCode) {
      return false
    }

    val modifiersHit = mutableListOf<Int>()
    if (event.isAltPressed) modifiersHit.add(KeyEvent.VK_ALT)
    if (event.isCtrlPressed) modifiersHit.add(KeyEvent.VK_CONTROL)
    if (event.isShiftPressed) modifiersHit.add(KeyEvent.VK_SHIFT)
    if (event.isMetaPressed) modifiersHit.add(KeyEvent.VK_META)

    // Requires the exact modifier set: checking containment both ways means any extra held
    // modifier fails, so Ctrl+Shift+Tab does not match a hotkey built from Ctrl and Tab.
    return modifiersHit.containsAll(modifiers) && modifiers.containsAll(modifiersHit)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as Hotkey

    if (modifiers.size != other.modifiers.size || !modifiers.containsAll(other.modifiers)) {
      return false
    }

    if (key != other.key) return false

    return true
  }

  override fun hashCode(): Int = 31 * modifiers.hashCode() + key.hashCode()

  companion object {

    // Lists modifier texts before the key text; a bare space with no modifiers takes its own
    // branch.
    fun stringify(modifiers: List<Int> = emptyList(), key: Int) = when {
      modifiers.isEmpty() && key == KeyEvent.VK_SPACE -> ""
      else -> (modifiers.map(KeyEvent::getKeyText) + KeyEvent.getKeyText(key))
        .joinToString(if (OS.isMac()) "" else "")
    }
  }
}
