/*
 * Flips whether the manually installed tools group is shown. While a visibility is enforced
 * (non-null, as ToolsList sets during filtering), only that in-memory value is inverted and
 * storage is left alone. Otherwise the stored displayManuallyInstalledTools setting is inverted in
 * a coroutine.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.manager.StorageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ToggleManualToolsVisibility(
    private val scope: CoroutineScope,
    private val enforcedManualToolsVisibility: MutableState<Boolean?>,
    private val storageManager: StorageManager,
) : () -> Unit {
    override fun invoke() {
        val visibilityEnforced = enforcedManualToolsVisibility.value != null
        if (visibilityEnforced) {
            enforcedManualToolsVisibility.value = enforcedManualToolsVisibility.value!!.not()
        } else {
            // Toggle the stored "display manually installed tools" setting
            scope.launch {
                // update on the state flow retries the copy if the value changed in between, so a
                // concurrent change to other settings isn't lost.
                storageManager.storage.update {
                    it.copy(
                        displayManuallyInstalledTools = !it.displayManuallyInstalledTools
                    )
                }
            }
        }
    }
}
