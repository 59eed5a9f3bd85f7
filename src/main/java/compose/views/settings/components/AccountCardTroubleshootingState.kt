/*
 * Supplies a fresh Compose boolean state, starting as false, on each call.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object AccountCardTroubleshootingState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
