/*
 * Installs one remote feed version through the application manager, passing along the item's own
 * application type and build.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.RemoteFeedItem

internal class GridMenuInstallAction(
    private val applicationManager: ApplicationManager,
    private val availableVersion: RemoteFeedItem
) {
    suspend fun install() {
        applicationManager.installApplication(
            availableVersion.applicationType,
            availableVersion.build
        )
    }
}
