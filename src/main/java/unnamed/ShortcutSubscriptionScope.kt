/*
 * Collects shortcuts for a DisposableShortcutSubscription block. Each addShortcut call registers
 * with the window and appends the returned handle to the list it shares with its owner, which
 * later walks that list to remove them.
 */
package unnamed

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.nativeKeyCode

import compose.ApplicationWindow
import compose.Shortcut
import compose.navigation.Hotkey

/**
 * Receiver of [DisposableShortcutSubscription]: registers shortcuts on [window] and keeps them in [shortcuts],
 * so that they are removed again when the subscription is disposed.
 */
class ShortcutSubscriptionScope(
  private val shortcuts: MutableList<Shortcut>,
  private val window: ApplicationWindow,
) {

  /**
   * Registers [callback] for [hotkey]. The window fires it on every key-down of the hotkey, so held keys
   * repeat it ([allowRepeatEvents]).
   */
  fun addShortcut(hotkey: Hotkey, allowRepeatEvents: Boolean = true, callback: () -> Unit) {
    // The returned handle is kept because the window removes a shortcut by that handle on dispose.
    shortcuts.add(window.addShortcut(hotkey, action = callback))
  }

  /**
   * Registers [callback] for a single [key] pressed without modifiers.
   */
  fun addShortcut(key: Key, callback: () -> Unit) {
    // Wraps the key's native code in a modifier-free Hotkey and delegates to the other overload.
    addShortcut(Hotkey(key.nativeKeyCode), callback = callback)
  }
}
