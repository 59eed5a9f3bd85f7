/*
 * Renders a top-aligned column with one row per connected service, picking the row composable from
 * each instance's runtime type. Space instances get a Browser launcher, an OpenServiceLauncher,
 * ServicesListNoop, a connect-dialog opener and a disconnect-dialog opener. Datalore instances get
 * their parent's current info, an OpenServiceLauncher and a disconnect-dialog opener. The caller's
 * coroutine scope, managers and dialog states are passed into these actions, and a spacer closes
 * the list.
 */
package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.DataloreServiceInstance
import com.jetbrains.toolbox.datamodel.Launcher
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.manager.StatisticsManager
import jewel.unit
import kotlinx.coroutines.CoroutineScope

/**
 * Both dialog states belong to the caller and are passed unchanged to the actions built for each
 * row.
 */
internal class ServicesListContent(
    private val connectedServices: List<ServiceInstance>,
    private val connectServiceDialogState: MutableState<Boolean>,
    private val localScope: CoroutineScope,
    private val statisticsManager: StatisticsManager,
    private val osIntegrationManager: OSIntegrationManager,
    private val disconnectServiceDialogState: MutableState<ServiceInstance?>,
) {
    /**
     * OpenServiceLauncher and ShowDisconnectDialog objects are built anew on each recomposition,
     * while the connect opener lambda survives until a different connectServiceDialogState is
     * passed.
     */
    @Composable
    operator fun invoke() {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            // Rows follow list order. A when used as a statement need not be exhaustive, so an
            // instance that is neither Space nor Datalore gets no row. The Datalore branch
            // collects its parent's info as state, so that row recomposes when the info changes.
            connectedServices.forEach { serviceInstance ->
                when (serviceInstance) {
                    is SpaceServiceInstance ->
                        ConnectedSpaceItem(
                            serviceInstance,
                            Launcher.Browser,
                            OpenServiceLauncher(
                                localScope = localScope,
                                statisticsManager = statisticsManager,
                                osIntegrationManager = osIntegrationManager,
                                instance = serviceInstance,
                            ),
                            ServicesListNoop,
                            // The dialog opener is remembered per dialog state
                            remember(connectServiceDialogState) {
                                { ShowConnectDialog(connectServiceDialogState)() }
                            },
                            ShowDisconnectDialog(
                                instance = serviceInstance,
                                disconnectServiceDialogState,
                            ),
                        )
                    is DataloreServiceInstance ->
                        ConnectedDataloreItem(
                            serviceInstance.parent.info.collectAsState().value,
                            OpenServiceLauncher(
                                localScope = localScope,
                                statisticsManager = statisticsManager,
                                osIntegrationManager = osIntegrationManager,
                                instance = serviceInstance,
                            ),
                            ShowDisconnectDialog(
                                instance = serviceInstance,
                                disconnectServiceDialogState,
                            ),
                        )
                }
            }
            // This trailing gap is drawn even when connectedServices is empty.
            Spacer(Modifier.height(4.5.unit))
        }
    }
}
