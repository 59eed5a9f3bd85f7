/*
 * Wraps a callback as a DisposableEffectResult that runs it on dispose.
 */
package compose.components

import androidx.compose.runtime.DisposableEffectResult

class CalloutDisposeEffectResult(private val onDisposeEffect: () -> Unit) :
    DisposableEffectResult {
    override fun dispose() {
        onDisposeEffect.invoke()
    }
}
