/*
 * Serves the tool manager from three sources: the tool feed read over HTTP (its cached copy is
 * used at start), the persisted record of installed channels, and the build directories found in
 * the tools location. publish merges them into the ModelJson state after every change to the
 * record, the feed, the settings or the running actions, so the UI only reads that flow. Every
 * install, update, rollback, downgrade and uninstall runs through runOperation, which allows one
 * action per channel and exposes its ActionProgress in the model. Feed checks are serialized by a
 * mutex and end with autoUpdate, which launches the updates that the tools' policies ask for.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.datamodel.IntelliJModel
import com.jetbrains.toolbox.datamodel.MajorVersion
import com.jetbrains.toolbox.datamodel.MajorVersionFilter
import com.jetbrains.toolbox.datamodel.OpenItem
import com.jetbrains.toolbox.datamodel.ProductOverview
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.datamodel.SettingsModel
import com.jetbrains.toolbox.datamodel.ShellScriptsModel
import com.jetbrains.toolbox.datamodel.ToolFilter
import com.jetbrains.toolbox.datamodel.WhatsNew
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipInputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.tinylog.kotlin.Logger

/**
 * The tools of the tool feed at [serverUrl]. Archives are downloaded into the download cache (`cache` in
 * [dataDirectory]) and unpacked into the tools location (`apps` in the settings' `install_location`, else in
 * [dataDirectory]) as `<location>/<tool id>/<build>/`; the installed tools are recorded in [INSTALLED_TOOLS_FILE].
 * A tool is started through the launcher that its `product-info.json` names.
 */
class ApplicationManagerImpl(
    private val serverUrl: String,
    private val settingsManager: SettingsManager,
    private val osIntegrationManager: OSIntegrationManager,
    private val dataDirectory: Path = StandardPaths.appLocalDataPath,
) : ApplicationManager, CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    /**
     * Redirects are followed, so feed and download addresses may answer with another location.
     */
    private val httpClient: HttpClient = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()

    private val cacheDirectory: Path = downloadCacheDirectory(dataDirectory)

    private val feedFile: Path = cacheDirectory.resolve(FEED_FILE)

    /**
     * The record of installed channels, read from INSTALLED_TOOLS_FILE in dataDirectory, with an
     * empty record as the default value.
     */
    private val installed =
        PersistentStateFlow(dataDirectory.resolve(INSTALLED_TOOLS_FILE), InstalledTools.serializer()) { InstalledTools() }

    /**
     * Starts from the cached copy, so the model has feed data before the first network check.
     * refresh replaces the whole object, and Volatile makes the new feed visible to publish on
     * other threads.
     */
    @Volatile
    private var feed: ToolFeed = readCachedFeed()

    /** The running actions, by channel. */
    private val operations = ConcurrentHashMap<String, Operation>()

    /**
     * Makes feed checks run one after another; feedTool waits on it too when it refreshes.
     */
    private val refreshMutex = Mutex()

    /** The tools installed by hand (see [manualChannels]), as the model shows them last. */
    @Volatile
    private var manual: List<InstalledChannel> = emptyList()

    private val mutableState = MutableStateFlow(ModelJson())

    override val state: StateFlow<ModelJson> = mutableState.asStateFlow()

    private val mutableCheckingStatus = MutableStateFlow(CheckingForUpdatesStatus())

    override val checkingForUpdatesStatus: StateFlow<CheckingForUpdatesStatus> = mutableCheckingStatus.asStateFlow()

    override val askToAcceptLicenseAgreement = Signal<ToolAndItem>(this)

    init {
        // Publishes from the cached feed and the record right away, before any network check.
        publish()
        // the tools location, the custom names and the update policy come from the settings
        launch(start = CoroutineStart.UNDISPATCHED) {
            // UNDISPATCHED subscribes before init returns; drop(1) skips the current settings,
            // which the publish above already used.
            settingsManager.settings.drop(1).collect {
                publish()
                autoUpdate()
            }
        }
        // The first network check runs in the background; construction does not wait for it.
        launch { refresh(ModelUpdateReason.WINDOW_SHOWN) }
    }

    private val toolsLocation: Path
        get() = toolsLocation(settingsManager.settings.value, dataDirectory)

    override fun applyConfiguration() {
        launch { scheduleApplicationsListRefresh(ModelUpdateReason.CONFIG_CHANGED) }
    }

    override suspend fun checkForUpdateSync(triggeredByUser: Boolean) {
        // The flag only changes the reason shown in the checking status.
        refresh(if (triggeredByUser) ModelUpdateReason.USER_REQUEST else ModelUpdateReason.WINDOW_SHOWN)
    }

    override suspend fun scheduleApplicationsListRefresh(reason: ModelUpdateReason) {
        // launch returns at once; checkForUpdateSync is the variant that waits.
        launch { refresh(reason) }
    }

    /** Reads the tool feed, keeps a copy of it in the cache and updates the tools whose policy says so. */
    private suspend fun refresh(reason: ModelUpdateReason) = refreshMutex.withLock {
        // The finally block below clears running, whether the check succeeds, fails or is
        // canceled.
        mutableCheckingStatus.value = CheckingForUpdatesStatus(running = true, reason = reason)
        try {
            val text = withContext(Dispatchers.IO) {
                val response = httpClient.sendWithProxyLogin(request(FEED_PATH), HttpResponse.BodyHandlers.ofString())
                // A non-200 answer counts as a failure, so the feed and its cached copy stay as
                // they were.
                if (response.statusCode() != 200) throw IOException("The tool feed answered ${response.statusCode()}")
                response.body()
            }
            // Decoding comes before writing the cache, so a body that does not parse never
            // replaces the cached copy.
            feed = json.decodeFromString(ToolFeed.serializer(), text)
            withContext(Dispatchers.IO) {
                Files.createDirectories(cacheDirectory)
                Files.writeString(feedFile, text)
            }
            publish()
            autoUpdate()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.warn(e) { "Cannot read the tool feed of $serverUrl" }
        } finally {
            mutableCheckingStatus.value = CheckingForUpdatesStatus(running = false, reason = reason)
        }
    }

    override suspend fun installApplication(applicationType: String, build: String) {
        // feedTool refreshes the feed once when the tool is unknown; a tool still missing after
        // that ends the install.
        val tool = feedTool(applicationType) ?: return
        val feedBuild = tool.builds.firstOrNull { it.build == build }
            ?: return Logger.warn { "The feed has no build $build of $applicationType" }
        // Installing a build that a channel of the tool already has current does nothing.
        if (installed.value.channels.any { it.applicationType == applicationType && it.current.build == build }) return
        if (!acceptLicense(tool, feedBuild)) return
        // Each installation gets a new id, the tool id plus the first 8 characters of a random
        // UUID (for example "foo-1a2b3c4d"), so one tool can be installed several times side by
        // side.
        val channelId = "$applicationType-${UUID.randomUUID().toString().take(8)}"
        // an online tool runs at its address: it is only recorded
        if (tool.online != null) {
            val builds = listOf(InstalledBuild(feedBuild.version, feedBuild.build))
            return updateRecord { it.copy(channels = it.channels + InstalledChannel(applicationType, channelId, tool.name, builds)) }
        }
        // The placeholder shows the install in the local list before the channel exists in the
        // record.
        val item = feedItem(tool, feedBuild, launched = false)
        runOperation(channelId, "Installing ${item.nameAndVersion}", placeholder = item) { progress ->
            val home = installBuild(tool, feedBuild, progress)
            val channel = InstalledChannel(
                applicationType = applicationType,
                channelId = channelId,
                name = readProductInfo(home)?.name?.takeIf { it.isNotEmpty() } ?: tool.name,
                builds = listOf(InstalledBuild(feedBuild.version, feedBuild.build)),
            )
            // The channel is recorded only after the build is unpacked, so a failed or canceled
            // install leaves no record; the shell script needs the recorded channel to find the
            // build directory.
            updateRecord { it.copy(channels = it.channels + channel) }
            writeShellScript(channel, null)
        }
    }

    override suspend fun updateApplication(applicationType: String, channelId: String) {
        val channel = channel(applicationType, channelId) ?: return
        val tool = feedTool(applicationType) ?: return
        // newerBuilds applies the channel's major-version filter, and the newest of those builds
        // is chosen, even one the user skipped.
        val target = newerBuilds(channel, tool).maxWithOrNull { a, b -> compareBuilds(a.build, b.build) }
            ?: return Logger.info { "No update for $applicationType $channelId" }
        runOperation(channelId, "Updating to ${tool.name} ${target.version}") { progress ->
            installBuild(tool, target, progress)
            // The new build goes first and becomes current, the earlier ones stay behind it for
            // rollback, and any skip is cleared. For example, builds [B1] updated to B2 become
            // [B2, B1].
            updateChannel(channelId) { current ->
                current.copy(
                    builds = listOf(InstalledBuild(target.version, target.build)) +
                        current.builds.filter { it.build != target.build },
                    skippedBuild = null,
                )
            }
            // The channel is read again because the record changed above; the script then points
            // at the new build's launcher.
            channel(applicationType, channelId)?.let { writeShellScript(it, null) }
        }
    }

    /** Updates a tool installed by hand to the feed's newest build, which takes its place; others as [updateApplication]. */
    override suspend fun updateLocalApplication(applicationType: String, channelId: String) {
        // Only a channel that the last publish found installed by hand takes this path; anything
        // else falls back to a normal update.
        val detected = manual.firstOrNull { it.channelId == channelId } ?: return updateApplication(applicationType, channelId)
        val tool = feedTool(applicationType) ?: return
        val target = newerBuilds(detected, tool).maxWithOrNull { a, b -> compareBuilds(a.build, b.build) } ?: return
        runOperation(channelId, "Updating to ${tool.name} ${target.version}") { progress ->
            installBuild(tool, target, progress)
            // The new build is not recorded. The next publish detects its directory as a
            // hand-installed build, which takes the place of the one deleted here.
            buildDirectory(detected).toFile().deleteRecursively()
        }
    }

    override suspend fun uninstallApplication(applicationType: String, channelId: String) {
        val channel = channel(applicationType, channelId) ?: return
        // Cannot be canceled, so the record change and the file deletions always run together.
        runOperation(channelId, "Uninstalling ${channel.name}", cancelable = false) {
            // The record changes first, so deleteBuildIfUnused no longer counts this channel; a
            // build that another channel of the same tool lists stays on disk.
            updateRecord { record -> record.copy(channels = record.channels.filter { it.channelId != channelId }) }
            channel.builds.forEach { deleteBuildIfUnused(applicationType, it.build) }
            Files.deleteIfExists(vmOptionsFile(channel))
            removeShellScript(channel)
            // what the tool keeps beside its builds stays (see ApplicationDiskUsage); an empty home goes
            toolsLocation.resolve(applicationType).toFile().delete()
        }
    }

    /** Goes back to the build used before the last update; the newer build is removed and skipped. */
    override suspend fun rollbackApplication(applicationType: String, channelId: String) {
        val channel = channel(applicationType, channelId) ?: return
        // The kept builds are those after the first; with only the current one there is nothing to
        // go back to.
        if (channel.builds.size < 2) return Logger.info { "No kept build of $applicationType $channelId" }
        runOperation(channelId, "Rolling back ${channel.name}", cancelable = false) {
            val current = channel.current
            // Dropping the first build makes the one used before it current, and skippedBuild
            // stops the removed build from being offered as the default update again. For example,
            // [B2, B1] becomes [B1] with B2 skipped.
            updateChannel(channelId) { it.copy(builds = it.builds.drop(1), skippedBuild = current.build) }
            deleteBuildIfUnused(applicationType, current.build)
            channel(applicationType, channelId)?.let { writeShellScript(it, null) }
        }
    }

    /** Switches to the newest build older than the current one: a kept one, else the feed's. The current one is kept. */
    override suspend fun downgradeApplication(applicationType: String, channelId: String) {
        val channel = channel(applicationType, channelId) ?: return
        val current = channel.current
        // Only kept builds older than the current one qualify, and the newest of them wins. For
        // example, [B3, B4, B1] with current B3 gives B1, because B4 is newer than B3.
        val kept = channel.builds.drop(1).filter { compareBuilds(it.build, current.build) < 0 }
            .maxWithOrNull { a, b -> compareBuilds(a.build, b.build) }
        // The feed is consulted only when no kept build qualifies. The non-null assertions below
        // run only in that case, after the return above has ensured older is set.
        val tool = if (kept == null) feedTool(applicationType) ?: return else null
        val older = tool?.builds?.filter { compareBuilds(it.build, current.build) < 0 }
            ?.maxWithOrNull { a, b -> compareBuilds(a.build, b.build) }
        if (kept == null && older == null) return Logger.info { "No older build of $applicationType" }
        runOperation(channelId, "Downgrading ${channel.name}") { progress ->
            val target = kept ?: InstalledBuild(older!!.version, older.build)
            if (kept == null) installBuild(tool!!, older!!, progress)
            // The target becomes current and the former current build stays in the list, so a
            // later update or rollback can reach it.
            updateChannel(channelId) { it.copy(builds = listOf(target) + it.builds.filter { b -> b.build != target.build }) }
            channel(applicationType, channelId)?.let { writeShellScript(it, null) }
        }
    }

    override suspend fun cancelApplicationOperation(applicationType: String, channelId: String) {
        // ActionProgress.cancel does nothing for an action that cannot be canceled or was canceled
        // already; nothing happens when the channel is idle.
        operations[channelId]?.progress?.cancel()
    }

    override suspend fun openInstallationFolder(applicationType: String, channelId: String) {
        val channel = channel(applicationType, channelId) ?: return
        osIntegrationManager.openLocalFileOrFolder(buildDirectory(channel).toString(), doCreate = false)
    }

    override suspend fun skipDefaultUpdateItem(applicationType: String, channelId: String) {
        val channel = channel(applicationType, channelId) ?: return
        // Skips exactly the build that the model offers as the default update; with no such
        // update, nothing changes.
        val update = defaultUpdate(channel, feed.tools.firstOrNull { it.id == applicationType }) ?: return
        updateChannel(channelId) { it.copy(skippedBuild = update.build) }
    }

    override fun openTool(entry: ApplicationManagerModelLocalEntryModel): Boolean {
        val channel = channel(entry.feedItem.applicationType, entry.channelId) ?: return false
        return start(channel, emptyList())
    }

    /** Starts each installed tool whose run-at-start setting is on, as a click on its row does; the program calls it once at its start. */
    fun runAtStart() {
        // Works from the published model, so it sees only tools that a publish has already listed.
        state.value.let { it.local + it.auto + it.manual }.filter { it.settings?.runAtStartEnabled == true }.forEach(::openTool)
    }

    override suspend fun openProject(fullPath: String, item: OpenItem, items: List<OpenItem>) {
        // the chosen tool first, then the others that know the project
        for (candidate in listOf(item) + (items - item)) {
            val channel = channel(candidate.applicationType, candidate.channelId) ?: continue
            // start returns false when the build has no launcher or the process fails to start;
            // the next candidate is then tried.
            if (withContext(Dispatchers.IO) { start(channel, listOf(fullPath)) }) return
        }
        Logger.warn { "No installed tool could open $fullPath" }
    }

    override suspend fun launch(toolId: String, path: String, vararg params: Pair<String, String>) {
        // The first recorded channel of the tool is used; hand-installed builds are not
        // considered.
        val channel = installed.value.channels.firstOrNull { it.applicationType == toolId }
            ?: return Logger.warn { "$toolId is not installed" }
        // Each parameter becomes one argument after the path: ("clone", "url") gives
        // "--clone=url", and an empty value gives just "--clone".
        val arguments = listOf(path) + params.map { (name, value) -> if (value.isEmpty()) "--$name" else "--$name=$value" }
        withContext(Dispatchers.IO) { start(channel, arguments) }
    }

    override fun openLocation(path: String) {
        osIntegrationManager.openLocalFileOrFolder(path, doCreate = false)
    }

    override suspend fun openUserVmOptionsFile(
        applicationType: String,
        channelId: String,
        osIntegration: OSIntegrationManager,
    ) {
        val channel = channel(applicationType, channelId) ?: return
        val file = vmOptionsFile(channel)
        withContext(Dispatchers.IO) {
            Files.createDirectories(file.parent)
            // An empty file is created so the editor opens something that the tool will later
            // read.
            if (!Files.exists(file)) Files.createFile(file)
        }
        osIntegration.openLocalFileOrFolder(file.toString(), doCreate = false)
    }

    override fun pushSettings(channelId: String, settings: ChannelSettings) {
        val channel = installed.value.channels.firstOrNull { it.channelId == channelId } ?: return
        applyChannelSettings(channel, settings)
    }

    override fun pushSettings(channelId: String, model: SettingsModel) {
        val channel = installed.value.channels.firstOrNull { it.channelId == channelId } ?: return
        // An explicit xmx wins, then a non-empty defaultXmx; with neither, the VM options file is
        // left untouched.
        val xmx = model.intellij?.let { it.xmx ?: it.defaultXmx.takeIf { xmx -> xmx.isNotEmpty() } }
        if (xmx != null) setVmOption(vmOptionsFile(channel), "-Xmx", xmx)
        // The IDE model's data location wins when it is not empty. When both are empty, the stored
        // location becomes null and the build's data folder applies again.
        val dataLocation = model.intellij?.dataLocation?.takeIf { it.isNotEmpty() } ?: model.dataLocation
        updateChannel(channelId) { it.copy(dataLocation = dataLocation.takeIf { location -> location.isNotEmpty() }) }
    }

    override fun transferSettings(channelId: String, toOthers: Boolean) {
        val channel = installed.value.channels.firstOrNull { it.channelId == channelId } ?: return
        val others = installed.value.channels.filter { it.applicationType == channel.applicationType && it.channelId != channelId }
        if (others.isEmpty()) return
        // Copying back takes the first other channel of the same tool as the source.
        if (toOthers) others.forEach { copySettings(channel, it) } else copySettings(others.first(), channel)
    }

    /** Copies the update policy, the data location and the VM options of [from] to [to]; names stay. */
    private fun copySettings(from: InstalledChannel, to: InstalledChannel) {
        // The target keeps its own customName and shellScript, so copying never renames a tool or
        // its script.
        val settings = from.settings.copy(customName = to.settings.customName, shellScript = to.settings.shellScript)
        updateChannel(to.channelId) { it.copy(settings = settings, dataLocation = from.dataLocation) }
        val vmOptions = vmOptionsFile(from)
        if (Files.exists(vmOptions)) {
            // When the source has no VM options file, the target's own file stays as it is.
            Files.copy(vmOptions, vmOptionsFile(to), StandardCopyOption.REPLACE_EXISTING)
        }
    }

    override suspend fun applySettingsModel(descriptorId: String, channelId: String, newModel: SettingsModel) {
        withContext(Dispatchers.IO) { pushSettings(channelId, newModel) }
    }

    override suspend fun saveChannelSettings(toolType: String, channelId: String, settings: ChannelSettings) {
        val channel = channel(toolType, channelId) ?: return
        withContext(Dispatchers.IO) { applyChannelSettings(channel, settings) }
    }

    /** Stores [settings] of [channel]: the shell script follows its name, the update policy applies at once. */
    private fun applyChannelSettings(channel: InstalledChannel, settings: ChannelSettings) {
        updateChannel(channel.channelId) { it.copy(settings = settings) }
        channel(channel.applicationType, channel.channelId)?.let { writeShellScript(it, previous = channel) }
        // autoUpdate reads the model that updateChannel has just republished, so a newly enabled
        // automatic update takes effect now.
        autoUpdate()
    }

    override suspend fun purgeOldVersions(all: Boolean) = withContext(Dispatchers.IO) {
        // channelHistory counts the current build, so channelHistory - 1 older builds are kept.
        // For example, 3 keeps the current build and 2 before it, while 0 or 1 keeps only the
        // current one.
        purge(if (all) 0 else (settingsManager.settings.value.channelHistory - 1).coerceAtLeast(0))
    }

    /** Removes the old builds that the settings' old-builds entry shows (see [ApplicationDiskUsage]): all of them. */
    override fun clearCache() {
        purge(0)
    }

    /** Removes the builds not in use beyond the [kept] ones used last of each channel; those put there by hand stay. */
    private fun purge(kept: Int) {
        for (channel in installed.value.channels) {
            // Builds are ordered current first, so drop(1 + kept) spares the current build and the
            // kept most recent ones. For example, kept 1 on [B4, B3, B2] removes B2.
            val removed = channel.builds.drop(1 + kept)
            if (removed.isEmpty()) continue
            // Removes by value from the current record, so a build added in the meantime is not
            // lost.
            updateChannel(channel.channelId) { current -> current.copy(builds = current.builds - removed.toSet()) }
            // Directories are deleted only after the record stops listing them, and only when no
            // other channel of the tool still has them.
            removed.forEach { deleteBuildIfUnused(channel.applicationType, it.build) }
        }
    }

    /** Moves the installed tools to [path] (none or empty: the default location) and points the settings there. */
    override suspend fun updateToolsInstallLocation(path: String) {
        val settings = settingsManager.settings.value
        // Both sides are made absolute and normalized, so the same location written two ways does
        // not trigger a move.
        val from = toolsLocation(settings, dataDirectory).toAbsolutePath().normalize()
        // A blank path is stored as null, which toolsLocation reads as dataDirectory.
        val newSettings = settings.copy(install_location = path.ifBlank { null })
        val to = toolsLocation(newSettings, dataDirectory).toAbsolutePath().normalize()
        if (from != to) {
            // The modal progress and finished signals bracket the move; finished fires even when
            // the move throws.
            settingsManager.onModalActionProgress.fire("Moving the tools to $to")
            try {
                withContext(Dispatchers.IO) {
                    // Whole tool directories move, builds and hand-installed ones together;
                    // directories of tool types without a recorded channel stay behind.
                    for (applicationType in installed.value.channels.map { it.applicationType }.distinct()) {
                        val source = from.resolve(applicationType)
                        if (Files.isDirectory(source)) moveDirectory(source, to.resolve(applicationType))
                    }
                }
            } finally {
                settingsManager.onModalActionFinished.fire()
            }
        }
        // The settings change after the move, and the settings collector in init then republishes
        // from the new location.
        settingsManager.settings.update { it.copy(install_location = newSettings.install_location) }
    }

    /** Puts the tool of the channel [channelId] where the one of [toChannelId] is in the kept order of the tools. */
    override fun moveTool(channelId: String, toChannelId: String) {
        updateRecord { record ->
            val channels = record.channels.toMutableList()
            val from = channels.indexOfFirst { it.channelId == channelId }
            val to = channels.indexOfFirst { it.channelId == toChannelId }
            // An unknown id on either side leaves the order as it is.
            if (from < 0 || to < 0) return@updateRecord record
            // Removing first shifts the later indices, so the moved tool ends at the target's
            // former index. For example, on [A, B, C], moving A to C gives [B, C, A], and moving C
            // to A gives [C, A, B].
            channels.add(to, channels.removeAt(from))
            record.copy(channels = channels)
        }
    }

    // ----- running actions

    private class Operation(val progress: ActionProgress, val placeholder: ApplicationManagerModelLocalEntryModel?)

    /**
     * Runs [block] as the action of [channelId], shown with [title] as the channel's progress (or as a new entry for
     * [placeholder]) until it ends; one action per channel at a time. A canceled or failed action is logged.
     */
    private suspend fun runOperation(
        channelId: String,
        title: String,
        cancelable: Boolean = true,
        placeholder: ApplicationManagerModelRemoteFeedItem? = null,
        block: suspend (ActionProgress) -> Unit,
    ) {
        /**
         * lateinit lets the cancel callback refer to the job created on the next line; the
         * progress is published only after job is set.
         */
        lateinit var job: Deferred<Unit>
        val progress = ActionProgress(title, cancelable) { job.cancel() }
        /**
         * LAZY means the block does not start until await, so an action refused below never runs.
         */
        job = async(Dispatchers.IO, start = CoroutineStart.LAZY) { block(progress) }
        /**
         * Only installs pass a placeholder; the entry stands in the local list until the channel
         * is recorded.
         */
        val entry = placeholder?.let {
            ApplicationManagerModelLocalEntryModel(
                feedItem = it,
                channelId = channelId,
                isInstalled = false,
                progress = progress,
                path = toolsLocation.toString(),
            )
        }
        /**
         * putIfAbsent is the one-per-channel check: a second action on a busy channel is canceled
         * before it starts and is only logged.
         */
        if (operations.putIfAbsent(channelId, Operation(progress, entry)) != null) {
            job.cancel()
            return Logger.info { "$channelId is busy, '$title' is not run" }
        }
        /**
         * The new progress appears in the model before the work begins.
         */
        publish()
        try {
            // await starts the lazy job. It runs on the IO dispatcher as a child of the manager's
            // supervisor scope, so a failure does not cancel the scope.
            job.await()
        } catch (e: CancellationException) {
            // The exception comes either from the job, canceled through its progress, or from the
            // caller being canceled. Only the caller's cancellation is passed on, and job.cancel
            // stops the work in that case.
            job.cancel()
            if (!currentCoroutineContext().isActive) throw e
            Logger.info { "'$title' was canceled" }
        } catch (e: Exception) {
            // Any other failure is logged and not thrown, so callers such as autoUpdate's launches
            // never see it.
            Logger.error(e) { "'$title' failed" }
        } finally {
            // The progress leaves the model whatever the outcome.
            operations.remove(channelId)
            publish()
        }
    }

    /** Puts [build] of [tool] into its directory in the tools location, unless it is there already. */
    private suspend fun installBuild(tool: ToolFeedTool, build: ToolFeedBuild, progress: ActionProgress): Path {
        // Builds live at <location>/<tool id>/<build>. A directory that already has
        // product-info.json counts as installed and is reused without a download.
        val target = toolsLocation.resolve(tool.id).resolve(build.build)
        if (Files.isRegularFile(target.resolve(PRODUCT_INFO_FILE))) return target
        val archive = download(tool, build, progress)
        progress.setTitle("Unpacking ${tool.name} ${build.version}")
        unpack(archive, target)
        return target
    }

    /** The archive of [build] in the download cache; downloaded when it isn't there. */
    private suspend fun download(tool: ToolFeedTool, build: ToolFeedBuild, progress: ActionProgress): Path {
        val archive = cacheDirectory.resolve("${tool.id}-${build.build}.zip")
        // A cached archive is reused when the feed gives no size or the file's size matches it; a
        // feed size of 0 accepts any cached file.
        if (Files.isRegularFile(archive) && (build.size <= 0 || Files.size(archive) == build.size)) return archive
        Files.createDirectories(cacheDirectory)
        // The download goes into "<archive>.part" and is moved into place only when complete, so
        // an interrupted download never looks like a cached archive.
        val partial = archive.resolveSibling("${archive.fileName}.part")
        val title = "Downloading ${tool.name} ${build.version}"
        progress.setTitle(title)
        try {
            val response = httpClient.sendWithProxyLogin(request(build.download), HttpResponse.BodyHandlers.ofInputStream())
            response.body().use { input ->
                if (response.statusCode() != 200) throw IOException("${build.download} answered ${response.statusCode()}")
                // The total comes from Content-Length, else from the feed's size; when neither is
                // positive, no percentage is shown.
                val total = response.headers().firstValueAsLong("Content-Length").orElse(build.size)
                Files.newOutputStream(partial).use { output ->
                    val buffer = ByteArray(64 * 1024)
                    var done = 0L
                    while (true) {
                        // Cancellation is checked between reads because blocking reads do not
                        // react to it; a cancel throws here, and the finally block deletes the
                        // partial file.
                        currentCoroutineContext().ensureActive()
                        val count = input.read(buffer)
                        if (count < 0) break
                        output.write(buffer, 0, count)
                        done += count
                        // Whole-number percentage: 33,554,432 bytes done of 134,217,728 shows 25%.
                        if (total > 0) progress.setTitle("$title ${done * 100 / total}%")
                    }
                }
            }
            Files.move(partial, archive, StandardCopyOption.REPLACE_EXISTING)
        } finally {
            // After a successful move the part file is gone and this does nothing; after a failure
            // it removes the leftover.
            Files.deleteIfExists(partial)
        }
        return archive
    }

    /** Unpacks [archive] into [target] (through a hidden directory beside it) and makes its launchers executable. */
    private suspend fun unpack(archive: Path, target: Path) {
        // The hidden name starts with a dot, which isBuild and manualChannels skip, so a
        // half-unpacked build is never listed. For example, .../2.1 unpacks into
        // .../.2.1.unpacking.
        val temporary = target.resolveSibling(".${target.fileName}.unpacking")
        // Clears what an earlier interrupted unpack left behind.
        temporary.toFile().deleteRecursively()
        try {
            ZipInputStream(Files.newInputStream(archive)).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    currentCoroutineContext().ensureActive()
                    val file = temporary.resolve(entry.name).normalize()
                    // Each entry is resolved and normalized; one that lands outside the temporary
                    // directory, for example through "..", stops the unpack with an error.
                    if (!file.startsWith(temporary)) throw IOException("${entry.name} lies outside of the archive")
                    if (entry.isDirectory) {
                        Files.createDirectories(file)
                    } else {
                        Files.createDirectories(file.parent)
                        Files.copy(zip, file, StandardCopyOption.REPLACE_EXISTING)
                    }
                }
            }
            // ZipInputStream does not restore file permissions, so the files in bin and the
            // declared launcher are made executable here.
            temporary.resolve("bin").toFile().listFiles()?.forEach { it.setExecutable(true) }
            launcherOf(temporary)?.toFile()?.setExecutable(true)
            // The old target is removed right before the move, because Files.move without
            // REPLACE_EXISTING fails on an existing target.
            target.toFile().deleteRecursively()
            Files.move(temporary, target)
        } finally {
            // After a successful move the temporary path no longer exists, so this only cleans up
            // after a failure.
            temporary.toFile().deleteRecursively()
        }
    }

    /** Starts the current build of [channel] with [arguments]; false when it has no launcher or doesn't start. */
    private fun start(channel: InstalledChannel, arguments: List<String>): Boolean {
        val directory = buildDirectory(channel)
        val launcher = launcherOf(directory) ?: return false.also { Logger.warn { "$directory has no launcher" } }
        // The working directory is the build directory, and output and errors are discarded, so
        // the child never blocks on a full pipe.
        val builder = ProcessBuilder(listOf(launcher.toString()) + arguments)
            .directory(directory.toFile())
            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .redirectError(ProcessBuilder.Redirect.DISCARD)
        val vmOptions = vmOptionsFile(channel)
        if (Files.exists(vmOptions)) {
            // Set only when the user's file exists. For example, tool type "foo-bar" sets
            // FOO_BAR_VM_OPTIONS to that file's path.
            builder.environment()["${channel.applicationType.uppercase().replace('-', '_')}_VM_OPTIONS"] = vmOptions.toString()
        }
        try {
            builder.start()
        } catch (e: IOException) {
            Logger.error(e) { "Cannot start $launcher" }
            return false
        }
        // Only the first successful start writes the record, so later starts do not republish.
        if (!channel.launched) updateChannel(channel.channelId) { it.copy(launched = true) }
        return true
    }

    // ----- the record and the model

    private fun channel(applicationType: String, channelId: String): InstalledChannel? =
        installed.value.channels.firstOrNull { it.applicationType == applicationType && it.channelId == channelId }
            ?: manual.firstOrNull { it.applicationType == applicationType && it.channelId == channelId }

    /**
     * Every change to the record goes through here, so the model is republished right after it.
     */
    private fun updateRecord(transform: (InstalledTools) -> InstalledTools) {
        installed.update(transform)
        publish()
    }

    /**
     * Changes the channel with that id and leaves the others as they are; with no match, only the
     * republish happens.
     */
    private fun updateChannel(channelId: String, transform: (InstalledChannel) -> InstalledChannel) {
        updateRecord { record ->
            record.copy(channels = record.channels.map { if (it.channelId == channelId) transform(it) else it })
        }
    }

    /**
     * Resolved against the current tools location, so it follows a changed install location.
     */
    private fun buildDirectory(channel: InstalledChannel): Path =
        toolsLocation.resolve(channel.applicationType).resolve(channel.current.build)

    /** The user's VM options of [channel], beside the tool's builds. */
    private fun vmOptionsFile(channel: InstalledChannel): Path =
        toolsLocation.resolve(channel.applicationType).resolve("${channel.channelId}.vmoptions")

    /** Deletes the directory of [build] unless a channel of [applicationType] still has it. */
    private fun deleteBuildIfUnused(applicationType: String, build: String) {
        val used = installed.value.channels.any { channel ->
            channel.applicationType == applicationType && channel.builds.any { it.build == build }
        }
        if (!used) toolsLocation.resolve(applicationType).resolve(build).toFile().deleteRecursively()
    }

    /** The feed's entry of [applicationType], reading the feed first when it doesn't have it. */
    private suspend fun feedTool(applicationType: String): ToolFeedTool? {
        // Only an unknown tool type triggers a refresh, which waits on the refresh mutex if a
        // check is already running.
        feed.tools.firstOrNull { it.id == applicationType }?.let { return it }
        refresh(ModelUpdateReason.CONFIG_CHANGED)
        return feed.tools.firstOrNull { it.id == applicationType }
            ?: null.also { Logger.warn { "The tool feed has no $applicationType" } }
    }

    /** Asks the user to accept the licence agreement of [tool] the first time it is installed, when it has one. */
    private suspend fun acceptLicense(tool: ToolFeedTool, build: ToolFeedBuild): Boolean {
        // A tool without a licence, or one already accepted, needs no question.
        if (tool.license == null || tool.id in installed.value.acceptedLicenses) return true
        // With nobody listening, no one could answer, so the install is refused instead of waiting
        // forever.
        if (!askToAcceptLicenseAgreement.hasSubscribers) return false
        val request = ToolAndItem(tool.id, remoteFeedItem(tool, build))
        askToAcceptLicenseAgreement.fire(request)
        // Suspends until a subscriber completes the request's answer.
        val accepted = request.answer.await()
        // Acceptance is remembered by tool id, so later installs of any build of the tool do not
        // ask again.
        if (accepted) updateRecord { it.copy(acceptedLicenses = it.acceptedLicenses + tool.id) }
        return accepted
    }

    /** The feed's builds of [tool] newer than the current one of [channel] that its update policy allows. */
    private fun newerBuilds(channel: InstalledChannel, tool: ToolFeedTool): List<ToolFeedBuild> {
        // With a major-version filter, only builds whose majorVersionOf equals the filter's name
        // qualify.
        val majorVersion = channel.settings.filter.majorVersion?.name
        return tool.builds.filter {
            compareBuilds(it.build, channel.current.build) > 0 &&
                (majorVersion == null || majorVersionOf(it.version) == majorVersion)
        }
    }

    /** The newest allowed build of the feed newer than the current one, unless the user skipped it. */
    private fun defaultUpdate(channel: InstalledChannel, tool: ToolFeedTool?): RemoteFeedItem? {
        tool ?: return null
        // Only the newest build is compared with skippedBuild, so a skip lasts until an even newer
        // build appears.
        val newest = newerBuilds(channel, tool).maxWithOrNull { a, b -> compareBuilds(a.build, b.build) } ?: return null
        if (newest.build == channel.skippedBuild) return null
        return remoteFeedItem(tool, newest)
    }

    /** Updates the tools that have an update and whose policy (or the user's update-all setting) says so. */
    private fun autoUpdate() {
        val all = settingsManager.settings.value.tools.updateAllAutomatically
        for (entry in state.value.local + state.value.auto) {
            // Skips entries that are not installed (placeholders), have no default update, or are
            // busy with an action.
            if (!entry.isInstalled || entry.defaultUpdate == null || entry.progress != null) continue
            if (all || entry.settings?.installAutomatically == true) {
                // Each update is launched separately; runOperation refuses it if the channel has
                // become busy by then.
                launch { updateApplication(entry.feedItem.applicationType, entry.channelId) }
            }
        }
    }

    /**
     * Synchronized because publish is called from the settings collector, refresh, the actions and
     * runOperation on several threads; two runs would otherwise write manual and the state in
     * either order.
     */
    @Synchronized
    private fun publish() {
        // Each source is read once, so the whole model is built from one snapshot.
        val location = toolsLocation
        val record = installed.value
        val feed = feed
        manual = manualChannels(location, record)
        val local = (record.channels + manual).map { channel ->
            val tool = feed.tools.firstOrNull { it.id == channel.applicationType }
            val current = channel.current
            val feedBuild = tool?.builds?.firstOrNull { it.build == current.build }
            // A build missing from the feed, such as a hand-installed or withdrawn one, gets an
            // item built from the record alone, without feed details like the description or
            // platform.
            val item = if (tool != null && feedBuild != null) {
                feedItem(tool, feedBuild, channel.launched)
            } else {
                ApplicationManagerModelRemoteFeedItem(
                    id = "${channel.applicationType}-${current.build}",
                    applicationType = channel.applicationType,
                    name = channel.name,
                    version = current.version,
                    build = current.build,
                    launched = channel.launched,
                    majorVersion = MajorVersion(majorVersionOf(current.version)),
                )
            }
            val fullPath = location.resolve(channel.applicationType).resolve(current.build).toString()
            // The shown name is a non-blank customName, else the item's name; settingsModel
            // carries IDE settings only for tools with an intelliJPlatform.
            ApplicationManagerModelLocalEntryModel(
                feedItem = item,
                channelId = channel.channelId,
                name = channel.settings.customName?.takeIf { it.isNotBlank() } ?: item.name,
                // a copy: the UI changes `runAsAdmin` in place before it pushes the settings
                settings = channel.settings.copy(),
                settingsModel = SettingsModel(
                    dataLocation = channel.dataLocation.orEmpty(),
                    shellScripts = ShellScriptsModel(channel.applicationType),
                    intellij = if (item.intelliJPlatform == null) null else intelliJModel(channel, Paths.get(fullPath)),
                ),
                defaultUpdate = defaultUpdate(channel, tool),
                progress = operations[channel.channelId]?.progress,
                filter = ToolFilter(majorVersion = MajorVersionFilter(channel.settings.filter.majorVersion != null)),
                fullPath = fullPath,
                displayPath = displayPath(fullPath),
                path = location.toString(),
                displayLocation = true,
                pluginsPath = if (item.intelliJPlatform == null) "" else Paths.get(fullPath, PLUGINS_FOLDER).toString(),
                logsPath = if (item.intelliJPlatform == null) "" else Paths.get(fullPath, LOGS_FOLDER).toString(),
            )
        } + operations.values.mapNotNull { it.placeholder }
        // every build of the feed, each tool's newest first: the lists show the first, the versions grid all
        val remote = feed.tools.flatMap { tool ->
            val channels = record.channels.filter { it.applicationType == tool.id }
            // Builds are sorted newest first. installedBuilds lists every build that any channel
            // of the tool keeps, so the versions grid can mark installed ones.
            tool.builds.sortedWith { a, b -> compareBuilds(b.build, a.build) }.map { build ->
                ApplicationManagerModelRemoteEntryModel(
                    feedItem = feedItem(tool, build, channels.any { it.launched }),
                    installedBuilds = channels.flatMap { channel -> channel.builds.map { it.build } }.distinct(),
                    isOnline = tool.online != null,
                )
            }
        }
        // the tools installed by hand, those installed through a link and the others; an online tool opens its address
        val (detected, recorded) = local.partition { entry -> manual.any { it.channelId == entry.channelId } }
        // Hand-installed tools go to manual, those marked installedViaLink go to auto, and the
        // rest go to local; only local entries get the online address as homeUrl.
        val (viaLink, others) = recorded.partition { it.settings?.installedViaLink == true }
        val online = feed.tools.associate { it.id to it.online }
        mutableState.value = ModelJson(
            local = others.map { entry ->
                online[entry.feedItem.applicationType]?.let { entry.copy(feedItem = entry.feedItem.copy(homeUrl = it)) } ?: entry
            },
            auto = viaLink,
            manual = detected.map { it.copy(isDetected = true) },
            remote = remote,
        )
    }

    /** The builds in the tools location (`<tool id>/<build>/` with a [PRODUCT_INFO_FILE]) not in [record]: put there by hand. */
    private fun manualChannels(location: Path, record: InstalledTools): List<InstalledChannel> =
        location.toFile().listFiles().orEmpty().sorted().flatMap { home ->
            home.listFiles().orEmpty().sorted().mapNotNull { build ->
                val recorded = record.channels.any { it.applicationType == home.name && it.builds.any { b -> b.build == build.name } }
                // A recorded build or a hidden directory, such as an unpack in progress, is not a
                // hand-installed tool; a directory without a readable product-info.json is skipped
                // too.
                if (recorded || build.name.startsWith(".")) return@mapNotNull null
                val info = readProductInfo(build.toPath()) ?: return@mapNotNull null
                val builds = listOf(InstalledBuild(info.version, build.name))
                // The id comes from the path, for example "manual-foo-2.1" for <location>/foo/2.1,
                // so it stays the same across publishes.
                InstalledChannel(home.name, "manual-${home.name}-${build.name}", info.name.ifEmpty { home.name }, builds)
            }
        }

    /**
     * The model's view of one feed build; its id joins tool id and build, for example "foo-2.1".
     */
    private fun feedItem(tool: ToolFeedTool, build: ToolFeedBuild, launched: Boolean) =
        ApplicationManagerModelRemoteFeedItem(
            id = "${tool.id}-${build.build}",
            applicationType = tool.id,
            name = tool.name,
            version = build.version,
            build = build.build,
            description = tool.description,
            sourceUuid = serverUrl,
            launched = launched,
            intelliJPlatform = tool.intelliJPlatform,
            majorVersion = MajorVersion(majorVersionOf(build.version)),
            whatsNew = whatsNew(build.whatsNew),
            productOverview = ProductOverview(htmlDescription = tool.description, additionalLinks = tool.links),
            homeUrl = tool.homeUrl,
        )

    /**
     * The smaller item used in licence questions and default updates.
     */
    private fun remoteFeedItem(tool: ToolFeedTool, build: ToolFeedBuild) = RemoteFeedItem(
        applicationType = tool.id,
        name = tool.name,
        version = build.version,
        build = build.build,
        downloadSize = build.size,
        whatsNew = whatsNew(build.whatsNew),
    )

    /** The release notes, with the server's own addresses (`/img/...`) made whole. */
    private fun whatsNew(html: String): WhatsNew? =
        if (html.isEmpty()) null else WhatsNew(fullHtml = html.replace("src=\"/", "src=\"${serverUrl.trimEnd('/')}/"))

    // ----- files

    private fun request(path: String): HttpRequest =
        HttpRequest.newBuilder(URI.create(serverUrl.trimEnd('/') + path)).GET().build()

    /**
     * Any read or parse error gives an empty feed, so a damaged cache does not stop construction.
     */
    private fun readCachedFeed(): ToolFeed =
        try {
            if (Files.exists(feedFile)) json.decodeFromString(ToolFeed.serializer(), Files.readString(feedFile)) else ToolFeed()
        } catch (e: Exception) {
            Logger.warn(e) { "Cannot read $feedFile" }
            ToolFeed()
        }

    /**
     * The settings of [channel], a tool on the IDE platform whose build is in [buildDirectory]: the max heap of the
     * user's VM options, else of those the build ships; the data location chosen, else the build's data folder.
     */
    private fun intelliJModel(channel: InstalledChannel, buildDirectory: Path): IntelliJModel {
        // vmOptionsFilePath is relative to the build directory; an empty value means nothing is
        // shipped.
        val shipped = readProductInfo(buildDirectory)?.vmOptionsFilePath?.takeIf { it.isNotEmpty() }?.let { buildDirectory.resolve(it) }
        // The user's file is tried first, then the shipped one, and in each the last -Xmx line
        // counts; for example, "-Xmx2048m" gives "2048m".
        val xmx = listOfNotNull(vmOptionsFile(channel), shipped).firstNotNullOfOrNull { file ->
            if (Files.isRegularFile(file)) Files.readAllLines(file).lastOrNull { it.startsWith("-Xmx") }?.removePrefix("-Xmx") else null
        }
        return IntelliJModel(
            defaultXmx = xmx.orEmpty(),
            dataLocation = channel.dataLocation ?: buildDirectory.resolve(DATA_FOLDER).toString(),
        )
    }

    /** Sets the VM option [option] (e.g. `-Xmx`) to [value] in [file], replacing its former value. */
    private fun setVmOption(file: Path, option: String, value: String) {
        val lines = if (Files.exists(file)) Files.readAllLines(file) else emptyList()
        Files.createDirectories(file.parent)
        // Every line starting with the option is dropped and one new line is appended, so option
        // "-Xmx" with value "4g" leaves a single "-Xmx4g" at the end.
        Files.write(file, lines.filterNot { it.startsWith(option) } + "$option$value")
    }

    /**
     * Writes the shell script that starts [channel] (named after its settings, else its tool) into the scripts
     * location, when the settings enable shell scripts; the script of [previous] goes when its name changed.
     */
    private fun writeShellScript(channel: InstalledChannel, previous: InstalledChannel?) {
        // Null when scripts are disabled or no folder resolves; then nothing is written, and the
        // old script is not removed either.
        val folder = shellScriptsFolder() ?: return
        if (previous != null && scriptName(previous) != scriptName(channel)) removeShellScript(previous)
        // No script is written without a launcher to point at.
        val launcher = launcherOf(buildDirectory(channel)) ?: return
        val script = folder.resolve(scriptName(channel))
        try {
            Files.createDirectories(folder)
            // Windows gets a .cmd that passes all arguments with %*; elsewhere a sh script execs
            // the launcher with "$@".
            Files.writeString(
                script,
                if (OS.isWindows()) "@echo off\r\n\"$launcher\" %*\r\n" else "#!/bin/sh\nexec \"$launcher\" \"$@\"\n",
            )
            // Writing does not set the execute bit, so it is set here for the sh script.
            script.toFile().setExecutable(true)
        } catch (e: IOException) {
            Logger.warn(e) { "Cannot write $script" }
        }
    }

    private fun removeShellScript(channel: InstalledChannel) {
        val script = shellScriptsFolder()?.resolve(scriptName(channel)) ?: return
        // A script counts as this tool's when its text contains the tool's home path, which every
        // written script does through the launcher path.
        val home = toolsLocation.resolve(channel.applicationType).toString()
        // only a script of this tool
        if (Files.isRegularFile(script) && Files.readString(script).contains(home)) Files.delete(script)
    }

    private fun shellScriptsFolder(): Path? {
        val settings = settingsManager.settings.value.shellScripts
        if (!settings.enabled) return null
        // A blank location falls back to the platform's default folder; when that resolves to
        // nothing, scripts are off.
        val folder = settings.location?.takeIf { it.isNotBlank() }
            ?: OSShellLaunchersPathResolver().resolveShellLinksTargetFolder()
            ?: return null
        return Paths.get(folder)
    }

    /**
     * For example, tool type "foo" without a custom script name gives "foo", or "foo.cmd" on
     * Windows.
     */
    private fun scriptName(channel: InstalledChannel): String =
        (channel.settings.shellScript?.takeIf { it.isNotBlank() } ?: channel.applicationType) +
            if (OS.isWindows()) ".cmd" else ""

    /** The installed tools in the order the list shows them: each channel with its builds, the current one first. */
    @Serializable
    private data class InstalledTools(
        val channels: List<InstalledChannel> = emptyList(),
        /** The tools whose licence agreement the user accepted. */
        val acceptedLicenses: Set<String> = emptySet(),
    )

    /**
     * One installation of a tool; channelId is unique within the record and keys the operations
     * and the settings.
     */
    @Serializable
    private data class InstalledChannel(
        val applicationType: String,
        val channelId: String,
        val name: String,
        /** The builds on disk, the current one first, then the ones used before it. */
        val builds: List<InstalledBuild>,
        val settings: ChannelSettings = ChannelSettings(),
        /** The update the user skipped. */
        val skippedBuild: String? = null,
        val launched: Boolean = false,
        val dataLocation: String? = null,
    ) {
        /**
         * Every channel this class creates or changes keeps at least one build; first() would
         * throw on an empty list.
         */
        val current: InstalledBuild
            get() = builds.first()
    }

    @Serializable
    private data class InstalledBuild(
        val version: String,
        val build: String,
    )

    companion object {
        const val INSTALLED_TOOLS_FILE = "installed-tools.json"

        /** The copy of the tool feed in the download cache. */
        const val FEED_FILE = "tool-feed.json"

        /**
         * Appended to the server URL after its trailing slashes are removed.
         */
        const val FEED_PATH = "/tools/feed.json"

        /** Describes a build: its id, name, version, build and launcher (relative to the build's directory). */
        const val PRODUCT_INFO_FILE = "product-info.json"

        /** The projects a tool was started on, newest first, one a line, beside the tool's builds. */
        const val RECENT_PROJECTS_FILE = "recent-projects.txt"

        /** The folders of a build of a tool on the IDE platform: its data (configuration), plugins and logs. */
        const val DATA_FOLDER = "data"
        const val PLUGINS_FOLDER = "plugins"
        const val LOGS_FOLDER = "logs"

        /**
         * ignoreUnknownKeys lets the feed and product-info.json carry fields that the data classes
         * do not declare.
         */
        internal val json = Json { ignoreUnknownKeys = true }

        /**
         * Where tools are installed: `apps` in the settings' `install_location`, else in [dataDirectory] (the location
         * that the settings screen shows when none is set).
         */
        fun toolsLocation(settings: SelfSettings, dataDirectory: Path): Path =
            (settings.install_location?.takeIf { it.isNotBlank() }?.let { Paths.get(it) } ?: dataDirectory).resolve("apps")

        /**
         * Also the directory that ApplicationDiskUsageImpl measures and clears.
         */
        fun downloadCacheDirectory(dataDirectory: Path): Path = dataDirectory.resolve("cache")

        /** [path] with the user's home shown as `~`. */
        fun displayPath(path: String): String {
            val home = System.getProperty("user.home").orEmpty()
            // For example, home /home/u and path /home/u/apps/foo give ~/apps/foo; with no
            // user.home, the path stays as it is.
            return if (home.isNotEmpty() && path.startsWith(home)) "~" + path.removePrefix(home) else path
        }

        internal fun readProductInfo(buildDirectory: Path): ProductInfo? {
            val file = buildDirectory.resolve(PRODUCT_INFO_FILE)
            return try {
                // A missing or unparsable file gives null, which callers treat as "not a build".
                if (Files.isRegularFile(file)) json.decodeFromString(ProductInfo.serializer(), Files.readString(file)) else null
            } catch (e: Exception) {
                Logger.warn(e) { "Cannot read $file" }
                null
            }
        }

        /**
         * Null when product-info.json is missing, names no launcher, or names a file that does not
         * exist.
         */
        internal fun launcherOf(buildDirectory: Path): Path? =
            readProductInfo(buildDirectory)?.launcher?.takeIf { it.isNotEmpty() }?.let { buildDirectory.resolve(it) }
                ?.takeIf { Files.isRegularFile(it) }

        /**
         * Moves [source] to [target], copying when a plain move can't (another file system); the copy keeps the files'
         * attributes, so that launchers stay executable.
         */
        internal fun moveDirectory(source: Path, target: Path) {
            Files.createDirectories(target.parent)
            try {
                // Any IOException from the plain move, such as across file systems, falls back to
                // copying and then deleting.
                Files.move(source, target)
            } catch (e: IOException) {
                Files.walk(source).use { paths ->
                    paths.forEach {
                        // relativize followed by toString lets the target lie on a file system
                        // with another path type.
                        val copy = target.resolve(source.relativize(it).toString())
                        if (Files.isDirectory(it)) Files.createDirectories(copy)
                        else Files.copy(it, copy, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES)
                    }
                }
                // The source is deleted only after every file was copied; a failed copy throws
                // before this point.
                source.toFile().deleteRecursively()
            }
        }
    }
}

/**
 * The `product-info.json` of a build.
 */
@Serializable
internal data class ProductInfo(
    val id: String = "",
    val name: String = "",
    val version: String = "",
    val build: String = "",
    val launcher: String = "",
    /** The VM options the build ships (relative to the build's directory); none for tools not on the IDE platform. */
    val vmOptionsFilePath: String = "",
)
