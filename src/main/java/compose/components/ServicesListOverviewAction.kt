/*
 * Each call navigates to the ServiceOverview screen, keyed by the id of the service given at
 * construction.
 */
package compose.components

import com.jetbrains.toolbox.datamodel.Service
import com.jetbrains.toolbox.datamodel.ServiceInstance
import compose.navigation.Navigator
import navigation.Screen

internal class ServicesListOverviewAction(private val navigator: Navigator, private val service: Service<out ServiceInstance>) {
    operator fun invoke() {
        navigator.navigate(Screen.ServiceOverview(service.id))
    }
}
