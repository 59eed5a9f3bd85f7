/*
 * Decides whether available tools are shown: a non-null enforced value wins, otherwise the stored
 * displayAvailableTools preference is read fresh on each call.
 */
package compose.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.jetbrains.toolbox.Storage

internal class ResolvedAvailableToolsVisibility(
    private val enforcedAvailableToolsVisibility: MutableState<Boolean?>,
    private val storageState: State<Storage>
) : () -> Boolean {
    override fun invoke(): Boolean {
        return enforcedAvailableToolsVisibility.value ?: storageState.value.displayAvailableTools
    }
}
