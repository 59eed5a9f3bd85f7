package compose.components

import com.jetbrains.toolbox.ApplicationManager

// Installs the available build of the given application type from a grid item.
internal class GridItemInstallAction(
    private val applicationManager: ApplicationManager,
    private val applicationType: String,
    private val availableBuild: String
) {

    suspend fun install() {
        applicationManager
            .installApplication(applicationType, availableBuild)
    }
}
