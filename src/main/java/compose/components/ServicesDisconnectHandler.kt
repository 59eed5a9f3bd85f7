/*
 * Handles the confirm action of the disconnect-service dialog. It starts a coroutine on the
 * service manager that disconnects the instance and records one analytics event, then clears the
 * shared dialog state so the dialog closes. The caller's event generator is merged into the event
 * map, so each event carries its origin along with the service-tab source.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.manager.ProjectsManager
import com.jetbrains.toolbox.manager.ServiceManager
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.launch

internal class ServicesDisconnectHandler(
    private val serviceManager: ServiceManager,
    private val instance: ServiceInstance,
    private val statisticsManager: StatisticsManager,
    private val projectsManager: ProjectsManager<ApplicationManagerModelProjectEntry>,
    private val disconnectServiceDialogState: MutableState<ServiceInstance?>,
) : ((EventGenerator) -> Unit) {

    override fun invoke(eventGenerator: EventGenerator) {
        // The disconnect and the analytics run asynchronously in the service manager's scope, and
        // invoke returns without waiting for them.
        serviceManager.launch {
            serviceManager.disconnect(instance.id)
            // Services whose parent requires login count as a logout and refresh the project list;
            // all others count as a removal.
            if (instance.parent.requiresLogin) {
                statisticsManager.event(
                    counter = Counters.UI.ServicesActions,
                    map = EventAction.logout + EventData.Service(instance.parent.fusId) +
                            EventSource.serviceTab + eventGenerator
                )
                projectsManager.refresh()
                // Ends the coroutine here so that a logout is never also recorded as a removal.
                return@launch
            }
            statisticsManager.event(
                counter = Counters.UI.ServicesActions,
                map = EventAction.remove + EventData.Service(instance.parent.fusId) +
                        EventSource.serviceTab + eventGenerator
            )
        }
        // This runs right after the launch, so the dialog closes even before the disconnect has
        // finished.
        disconnectServiceDialogState.value = null
    }
}
