/*
 * Writes the chosen tool into the shared MutableState, so anything reading that state recomposes
 * with it.
 */
package compose.components

import androidx.compose.runtime.MutableState

class ShowUninstallToolDialog(
    private val uninstallingToolState: MutableState<ToolUninstallInfo?>
) : (ToolUninstallInfo) -> Unit {
    override fun invoke(info: ToolUninstallInfo) {
        uninstallingToolState.value = info
    }
}
