/*
 * Creates a new Compose MutableState<Boolean> starting at false on every call, usable as a () ->
 * MutableState<Boolean> factory.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object TroubleshootingErrorStateInit : Function0<MutableState<Boolean>> {

    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(
            false
        )
    }

}
