/*
 * Packs the tools-count ColumnHeader into a composable function object for the group of tools
 * ready to install. It passes the list size as the count, folds the header when
 * readAvailableToolsVisibility returns false for the shared visibility state, and shows the
 * unseen-tools mark on request. A HideToolsButton at the header's end gets the same state and hide
 * callback, so it is built and invoked again on every composition of the header.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import org.xnap.commons.i18n.I18n

class AvailableToolsHeader(
    private val readyToInstallTools: List<ApplicationManagerModelRemoteEntryModel>,
    private val anyUnseenFreshTools: Boolean,
    private val resolvedAvailableToolsVisibility: State<Boolean>,
    private val i18n: I18n,
    private val hideAvailableTools: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Header of the available tools group
        ColumnHeader(
            toolsCount = readyToInstallTools.size,
            collapsedMode = !readAvailableToolsVisibility(resolvedAvailableToolsVisibility),
            anyUnseenFreshTools = anyUnseenFreshTools,
            extraAction = {
                HideToolsButton(
                    i18n = i18n,
                    hideAvailableTools = hideAvailableTools,
                    resolvedAvailableToolsVisibility = resolvedAvailableToolsVisibility,
                )()
            },
        )
    }
}
