package compose.components

import androidx.compose.runtime.MutableState

class UninstallToolState(
    private val uninstallingToolState: MutableState<ToolUninstallInfo?>
) : (ToolUninstallInfo) -> Unit {
    override fun invoke(parameterName: ToolUninstallInfo) {
        uninstallingToolState.value = parameterName
    }
}
