/*
 * Thin helpers read and write the troubleshooting card's MutableState holders. A write causes
 * composables reading the same holder to recompose.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

// Accessors of the troubleshooting card's states, shared by its handlers.

internal fun hasError(errorState: MutableState<Boolean>): Boolean {
    return errorState.value
}

internal fun setError(errorState: MutableState<Boolean>, error: Boolean) {
    errorState.value = error
}

internal fun setText(textState: MutableState<String>, text: String) {
    textState.value = text
}

internal fun isLoading(loaderState: MutableState<Boolean>): Boolean {
    return loaderState.value
}

internal fun setLoading(loaderState: MutableState<Boolean>, loading: Boolean) {
    loaderState.value = loading
}

/**
 * Adapts onTroubleshootEnd to a function object and calls it on every invoke.
 */
internal class TroubleshootingLinkAction(private val onTroubleshootEnd: () -> Unit) : () -> Unit {
    override fun invoke() {
        onTroubleshootEnd()
    }
}
