/*
 * Closes the disconnect-service dialog without acting, by clearing the shared dialog state; the
 * event generator argument is ignored.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ServiceInstance

internal class ServicesDismissHandler(
    private val disconnectServiceDialogState: MutableState<ServiceInstance?>,
) : ((EventGenerator) -> Unit) {

    override fun invoke(eventGenerator: EventGenerator) {
        disconnectServiceDialogState.value = null
    }
}
