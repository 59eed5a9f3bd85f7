/*
 * Flips whether the online tools group is shown. An enforced (non-null) visibility is inverted in
 * memory only. Without one, the stored displayOnlineTools setting is inverted in a coroutine.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.manager.StorageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ToggleOnlineToolsVisibility(
    private val scope: CoroutineScope,
    private val enforcedOnlineToolsVisibility: MutableState<Boolean?>,
    private val storageManager: StorageManager,
) : () -> Unit {
    override fun invoke() {
        val visibilityEnforced = enforcedOnlineToolsVisibility.value != null
        if (visibilityEnforced) {
            enforcedOnlineToolsVisibility.value = enforcedOnlineToolsVisibility.value!!.not()
        } else {
            // Toggle the stored "display online tools" setting
            scope.launch {
                // update retries the copy if the storage value changed meanwhile, so other
                // settings written at the same time are kept.
                storageManager.storage.update {
                    it.copy(
                        displayOnlineTools = !it.displayOnlineTools
                    )
                }
            }
        }
    }
}
