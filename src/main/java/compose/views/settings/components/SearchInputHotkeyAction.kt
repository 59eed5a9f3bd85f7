/*
 * Wraps the activate callback as a no-argument action that opens search and tags the trigger as
 * hotkey.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.analytics.EventGenerator

class SearchInputHotkeyAction(private val activate: (show: Boolean, value: EventGenerator) -> Unit) : () -> Unit {
    override fun invoke() = activate(true, EventGenerator.hotkey)
}
