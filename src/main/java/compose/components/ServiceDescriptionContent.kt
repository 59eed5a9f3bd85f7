/*
 * Renders a service's description as a single Text, passing the description and its translated
 * form through l10nMaybe; the column scope is not used.
 */
package compose.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ServiceInfo
import com.jetbrains.toolbox.i18n.l10nMaybe

internal class ServiceDescriptionContent(
    private val serviceInfo: ServiceInfo
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(serviceInfo.description.l10nMaybe(serviceInfo.descriptionTranslated))
    }
}
