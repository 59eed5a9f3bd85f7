/*
 * Toggles a projects list's expanded flag in UI state at once. It then saves the new value under
 * this domain in storage from a coroutine.
 */
package compose.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.manager.StorageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ProjectsListExpandAction(
    private val scope: CoroutineScope,
    private val listExpandedState: MutableState<Boolean>,
    private val domain: String,
    private val storageManager: StorageManager,
    private val storageState: State<Storage>
) : () -> Unit {
    override fun invoke() {
        listExpandedState.value = listExpandedState.value.not()

        scope.launch {
            storageManager.storage.update { current ->
                val displayProjectLists = current.displayProjectLists.toMutableMap()
                // The flag is read when the coroutine runs, not when the toggle happens, so it
                // stores whatever value the flag holds at that moment.
                displayProjectLists[domain] = listExpandedState.value
                current.copy(displayProjectLists = displayProjectLists)
            }
        }
    }
}
