/*
 * Cleans up after a search input leaves composition by dropping the window's key action stored
 * under Unknown and the listener saved in state.
 */
package compose.views.settings.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEventType

import compose.ApplicationWindow

import java.awt.event.WindowListener

class SearchInputDisposable(
    private val window: ApplicationWindow,
    private val windowListenerState: MutableState<WindowListener?>,
) : DisposableEffectResult {
    override fun dispose() {
        window.defaultKeyAction.remove(KeyEventType.Unknown)
        // Nothing is removed when the window is absent.
        window.window?.removeWindowListener(windowListenerState.value)
    }
}
