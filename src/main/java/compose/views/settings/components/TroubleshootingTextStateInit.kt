/*
 * Creates a new Compose MutableState<String> holding an empty string on every call, as a () ->
 * MutableState<String> factory.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object TroubleshootingTextStateInit : Function0<MutableState<String>> {

    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }

}
