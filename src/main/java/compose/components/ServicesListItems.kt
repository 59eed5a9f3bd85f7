/*
 * Renders the available services inside a collapsible column scope, one large item per service in
 * list order. Each item observes its service's info flow and hands the current info to the icon,
 * title and description pieces. Clicks open the service overview through the navigator. The action
 * slot builds the service's buttons from the dependencies held by this class.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.Service
import com.jetbrains.toolbox.datamodel.ServiceInfo
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.manager.ServiceManager
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.layout.CollapsibleColumnScope
import compose.components.layout.LargeItem
import compose.navigation.Navigator
import kotlinx.coroutines.CoroutineScope
import org.xnap.commons.i18n.I18n

internal class ServicesListItems(
    private val availableServices: List<Service<out ServiceInstance>>,
    private val navigator: Navigator,
    private val i18n: I18n,
    private val connectServiceDialogState: MutableState<Boolean>,
    private val statisticsManager: StatisticsManager,
    private val localScope: CoroutineScope,
    private val serviceManager: ServiceManager,
    private val osIntegrationManager: OSIntegrationManager,
) {
    @Composable
    operator fun invoke(scope: CollapsibleColumnScope) {
        availableServices.forEach { service ->
            val info: ServiceInfo = service.info.collectAsState().value
            with(scope) {
                LargeItem(
                    icon = { size -> ServiceIconContent(info, i18n)(size) },
                    onClick = { ServicesListOverviewAction(navigator, service)() },
                    title = { ServicesListServiceName(info)(this) },
                    action = {
                        ServiceButtonsContent(
                            service = service,
                            i18n = i18n,
                            connectServiceDialogState = connectServiceDialogState,
                            statisticsManager = statisticsManager,
                            localScope = localScope,
                            serviceManager = serviceManager,
                            osIntegrationManager = osIntegrationManager
                        )(this)
                    },
                    description = { ServiceDescriptionContent(info)(this) },
                )
            }
        }
    }
}
