/*
 * Invoking this object steps the navigator back, passing the hotkey event generator.
 */
package components.layout

import com.jetbrains.toolbox.analytics.EventGenerator

import compose.navigation.Navigator

internal class ViewHeaderBack(val navigator: Navigator) : () -> Unit {
  override fun invoke() = navigator.back(generator = EventGenerator.hotkey)
}
