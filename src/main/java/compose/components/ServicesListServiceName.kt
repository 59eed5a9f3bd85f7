/*
 * The name is read from the ServiceInfo fixed at construction, so showing another service's name
 * needs a new instance.
 */
package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ServiceInfo

/**
 * Row content showing the service's name.
 */
internal class ServicesListServiceName(private val serviceInfo: ServiceInfo) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(text = serviceInfo.name)
    }
}
