/*
 * Holds an entry and its flags so the installed-tool menu can be passed around as an object and
 * drawn later by invoking it. Invoking it forwards everything to InstalledToolMenu unchanged.
 */
package compose.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal class InstalledToolMenuContent(
    private val entry: ApplicationManagerModelLocalEntryModel,
    private val available: Boolean,
    private val suppressOnboarding: Boolean,
    private val onUninstalling: (ToolUninstallInfo) -> Unit,
) {
    @Composable
    operator fun invoke() {
        InstalledToolMenu(
            entry = entry,
            available = available,
            suppressOnboarding = suppressOnboarding,
            onUninstalling = onUninstalling
        )
    }
}
