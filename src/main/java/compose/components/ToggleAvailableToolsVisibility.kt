/*
 * Flips available-tools visibility in whichever source currently decides it: the persisted storage
 * preference when nothing is enforced, otherwise the enforced in-memory value.
 */
package compose.components

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.manager.StorageManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class ToggleAvailableToolsVisibility(
    private val scope: CoroutineScope,
    private val enforcedAvailableToolsVisibility: MutableState<Boolean?>,
    private val storageManager: StorageManager
) : () -> Unit {
    override fun invoke() {
        if (enforcedAvailableToolsVisibility.value == null) {
            // The storage write runs later in scope, so a read right after invoke may still see
            // the old preference.
            scope.launch {
                storageManager.storage.update {
                    it.copy(
                        displayAvailableTools = !it.displayAvailableTools
                    )
                }
            }
            return
        }
        enforcedAvailableToolsVisibility.value = !enforcedAvailableToolsVisibility.value!!
    }
}
