/*
 * Flips whichever visibility source is in effect. A non-null enforced value is inverted in memory;
 * otherwise the persisted displayAutomaticallyInstalledTools flag is inverted through the storage
 * flow in a coroutine.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.manager.StorageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ToggleAutoToolsVisibility(
    private val scope: CoroutineScope,
    private val enforcedAutoToolsVisibility: MutableState<Boolean?>,
    private val storageManager: StorageManager,
) : () -> Unit {
    override fun invoke() {
        val visibilityEnforced = enforcedAutoToolsVisibility.value != null
        if (visibilityEnforced) {
            enforcedAutoToolsVisibility.value = enforcedAutoToolsVisibility.value!!.not()
        } else {
            // Toggle the stored "display automatically installed tools" setting
            scope.launch {
                // update applies the copy atomically to the current storage value, so a concurrent
                // change is not overwritten with a stale copy.
                storageManager.storage.update {
                    it.copy(
                        displayAutomaticallyInstalledTools = !it.displayAutomaticallyInstalledTools
                    )
                }
            }
        }
    }
}
