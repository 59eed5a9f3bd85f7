/*
 * Asks the application manager to schedule a refresh of the applications list, tagged as a user
 * request.
 */
package views

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelUpdateReason

suspend fun mainMenuRefreshApplications(applicationManager: ApplicationManager) {
    applicationManager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
}
