/*
 * Invoking this object steps the navigator back with its default arguments.
 */
package components.layout

import compose.navigation.Navigator

internal class ViewHeaderBackDefault(val navigator: Navigator) : () -> Unit {
  override fun invoke() = navigator.back()
}
