/*
 * Declares what the UI can do with tools: a StateFlow model of installed and available tools, a
 * status flow for feed checks, a signal for licence questions, and suspend actions keyed by tool
 * type and channel id. Actions show their effect through the model, so callers observe state
 * rather than return values; openTool is the exception.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.datamodel.OpenItem
import com.jetbrains.toolbox.datamodel.SettingsModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * Manages the tools: reads the tool feed, installs, updates, rolls back and uninstalls tools, launches tools and
 * projects, and keeps the tools' settings.
 */
interface ApplicationManager : CoroutineScope {
    /** The installed and the available tools. */
    val state: StateFlow<ModelJson>

    /** Whether the tool feed is being checked, and why. */
    val checkingForUpdatesStatus: StateFlow<CheckingForUpdatesStatus>

    /** Fired when installing a tool needs the user to accept its licence agreement (see [ToolAndItem.answer]). */
    val askToAcceptLicenseAgreement: Signal<ToolAndItem>

    /** Resolves the conflict of [ModelJson.conflictDescription] by applying the configuration. */
    fun applyConfiguration()

    /**
     * Checks the feed now and returns when the check is done; the flag only sets the reported
     * reason.
     */
    suspend fun checkForUpdateSync(triggeredByUser: Boolean)

    /**
     * Returns at once; the check runs later in the manager's own scope.
     */
    suspend fun scheduleApplicationsListRefresh(reason: ModelUpdateReason)

    /**
     * build is the feed's build number, not the version that is shown.
     */
    suspend fun installApplication(applicationType: String, build: String)

    /**
     * channelId names one installation, since a tool type can be installed several times.
     */
    suspend fun updateApplication(applicationType: String, channelId: String)

    /**
     * A tool installed by hand is replaced by the new build; a recorded channel gets a normal
     * update.
     */
    suspend fun updateLocalApplication(applicationType: String, channelId: String)

    /**
     * Removes the channel's builds that no other channel of the tool still uses.
     */
    suspend fun uninstallApplication(applicationType: String, channelId: String)

    /**
     * Needs a kept build from before the last update.
     */
    suspend fun rollbackApplication(applicationType: String, channelId: String)

    /**
     * Uses a kept older build when there is one, else an older build from the feed.
     */
    suspend fun downgradeApplication(applicationType: String, channelId: String)

    /**
     * Does nothing when the channel has no running action or the action cannot be canceled.
     */
    suspend fun cancelApplicationOperation(applicationType: String, channelId: String)

    /**
     * Opens the directory of the channel's current build.
     */
    suspend fun openInstallationFolder(applicationType: String, channelId: String)

    /**
     * Hides the current default update until a newer build appears.
     */
    suspend fun skipDefaultUpdateItem(applicationType: String, channelId: String)

    /** Starts the tool; false when it could not be started. */
    fun openTool(entry: ApplicationManagerModelLocalEntryModel): Boolean

    /** Opens the project at [fullPath] with [item], one of the project's [items]. */
    suspend fun openProject(fullPath: String, item: OpenItem, items: List<OpenItem>)

    /** Starts the tool [toolId] on [path] with the parameters [params] (e.g. [cloningParamName]). */
    suspend fun launch(toolId: String, path: String, vararg params: Pair<String, String>)

    /** Opens [path] in the system's file manager. */
    fun openLocation(path: String)

    /**
     * Creates the file when it is absent, then opens it through osIntegration.
     */
    suspend fun openUserVmOptionsFile(applicationType: String, channelId: String, osIntegration: OSIntegrationManager)

    /** Stores the settings of the channel [channelId]. */
    fun pushSettings(channelId: String, settings: ChannelSettings)

    /** Stores the tool settings (memory, data location, ...) of the channel [channelId]. */
    fun pushSettings(channelId: String, model: SettingsModel)

    /** Copies the settings of the channel [channelId] to the other channels of its tool, or back from them. */
    fun transferSettings(channelId: String, toOthers: Boolean)

    /**
     * Stores newModel for the channel channelId, as pushSettings with a SettingsModel does.
     */
    suspend fun applySettingsModel(descriptorId: String, channelId: String, newModel: SettingsModel)

    /**
     * Nothing happens when no such channel is installed.
     */
    suspend fun saveChannelSettings(toolType: String, channelId: String, settings: ChannelSettings)

    /** Removes the old versions of the tools; with [all], also those kept for rolling back. */
    suspend fun purgeOldVersions(all: Boolean)

    /** Deletes the cached tool feed and downloads. */
    fun clearCache()

    /**
     * A blank path selects the default location.
     */
    suspend fun updateToolsInstallLocation(path: String)

    /** Moves the installed tool of the channel [channelId] to the place of the channel [toChannelId]; the order is kept. */
    fun moveTool(channelId: String, toChannelId: String)

    /**
     * Names shared by callers of launch.
     */
    companion object {
        /** The parameter of [launch] that asks the tool to clone the repository at the path (a URL). */
        const val cloningParamName: String = "clone"
    }
}
