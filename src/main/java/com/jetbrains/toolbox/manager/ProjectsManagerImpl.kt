/*
 * Builds the project list from two sources: the recent-projects files beside each installed tool
 * and the repositories of connected Space instances. refresh rereads both into volatile caches and
 * then calls publish. publish combines the local cache with the current settings (hidden,
 * favorite, chosen tool) and appends the remote entries, which these settings do not affect. A
 * change in the installed local tools triggers a full refresh, while a settings change only
 * republishes without reading any files.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.OpenItem
import com.jetbrains.toolbox.datamodel.ProjectEntry
import com.jetbrains.toolbox.datamodel.ProjectType
import com.jetbrains.toolbox.datamodel.RepoProvider
import com.jetbrains.toolbox.datamodel.RepoType
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.datamodel.VcsInfo
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger

/**
 * The recent projects of the installed tools: each tool keeps the projects it was started on, newest first, in
 * `recent-projects.txt` beside its builds. A project shows once, with an [OpenItem] for every installed tool that
 * knows it; the user's favorites, hidden projects and chosen tools come from the settings. After them come the
 * repositories of the connected Space organizations of [serviceManager], as remote projects to clone.
 */
class ProjectsManagerImpl(
    private val applicationManager: ApplicationManager,
    private val settingsManager: SettingsManager,
    private val serviceManager: ServiceManager,
) : ProjectsManager<ApplicationManagerModelProjectEntry>,
    CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    private val mutableProjects = MutableStateFlow<List<ApplicationManagerModelProjectEntry>>(emptyList())

    override val projects: StateFlow<List<ApplicationManagerModelProjectEntry>> = mutableProjects.asStateFlow()

    /** What the tools' files held at the last [refresh], most recent first. */
    @Volatile
    private var recentProjects: List<RecentProject> = emptyList()

    /** The repositories of the connected Space organizations at the last [refresh]. */
    @Volatile
    private var remoteProjects: List<ApplicationManagerModelProjectEntry> = emptyList()

    /** A project path and the tools that know it, the one that opened it last first. */
    private class RecentProject(val fullPath: String, val openItems: List<OpenItem>)

    init {
        // Started undispatched so the collector subscribes before init returns. drop(1) skips the
        // settings value that is current at start, because the caches are still empty at that
        // point.
        launch(start = CoroutineStart.UNDISPATCHED) {
            settingsManager.settings.drop(1).collect { publish() }
        }
        // the projects of a tool come and go with the tool
        launch {
            // Only the channel and path of installed local tools are compared, so other model
            // changes cause no reread. The first emission passes distinctUntilChanged and triggers
            // the initial refresh; tools in the auto and manual lists are read by refresh, but
            // changes to them alone do not start one.
            applicationManager.state
                .map { model -> model.local.filter { it.isInstalled }.map { it.channelId to it.fullPath } }
                .distinctUntilChanged()
                .collect { refresh() }
        }
    }

    override suspend fun refresh() {
        // Installed tools from all three lists are read.
        val tools = applicationManager.state.value.let { it.local + it.auto + it.manual }.filter { it.isInstalled }
        // Files are read on the IO dispatcher, and the result replaces the cache whole.
        recentProjects = withContext(Dispatchers.IO) { read(tools) }
        // Space instances are queried one after another; an instance whose query fails contributes
        // no repositories but does not stop the others.
        remoteProjects = serviceManager.serviceInstances.value.filterIsInstance<SpaceServiceInstance>().flatMap { instance ->
            val repositories = try {
                serviceManager.repositories(instance)
            } catch (e: CancellationException) {
                throw e
            } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
                Logger.warn(e) { "Cannot read the repositories of ${instance.instanceUrl}" }
                emptyList()
            }
            repositories.map { repository ->
                ApplicationManagerModelProjectEntry(
                    key = repository.cloneUrl,
                    project = ProjectEntry(
                        name = repository.name,
                        fullPath = repository.cloneUrl,
                        type = ProjectType.Remote,
                        vcsInfo = listOf(VcsInfo(RepoProvider(RepoType.Space, instance.domain))),
                    ),
                    url = repository.cloneUrl,
                )
            }
        }
        // Runs after both caches are assigned, so the published list reflects both reads.
        publish()
    }

    private fun read(tools: List<ApplicationManagerModelLocalEntryModel>): List<RecentProject> {
        // the position of a project in each tool's list; a tool whose list changed last comes first among equals
        class Seen(val position: Int, val modified: Long, val item: OpenItem)
        val seen = LinkedHashMap<String, MutableList<Seen>>()
        for (tool in tools) {
            /**
             * The file sits in the directory containing the tool's fullPath; a path with no
             * parent, or no regular file there, adds nothing for that tool.
             */
            val file = Paths.get(tool.fullPath).parent?.resolve(ApplicationManagerImpl.RECENT_PROJECTS_FILE) ?: continue
            if (!Files.isRegularFile(file)) continue
            val lines = try {
                // Blank lines are dropped, and a duplicate keeps its first position.
                Files.readAllLines(file).map { it.trim() }.filter { it.isNotEmpty() }.distinct()
            } catch (e: Exception) {
                Logger.warn(e) { "Cannot read $file" }
                // An unreadable file skips only this tool.
                continue
            }
            val modified = Files.getLastModifiedTime(file).toMillis()
            /**
             * The key combines application type and channel, which is what publish later stores as
             * defaultOpenItemKey.
             */
            val item = OpenItem(
                key = "${tool.feedItem.applicationType}:${tool.channelId}",
                title = tool.name,
                iconUrl = tool.feedItem.iconUrl,
                applicationType = tool.feedItem.applicationType,
                channelId = tool.channelId,
            )
            /**
             * Each path collects one Seen for every tool that lists it, in tool order.
             */
            lines.forEachIndexed { position, path -> seen.getOrPut(path) { ArrayList() } += Seen(position, modified, item) }
        }
        // Entries sort by rank first, with the newer file first on equal rank. Example: tool A
        // (modified 200) lists [p, q] and tool B (modified 100) lists [q]. q's entries sort as B@0
        // before A@1, and p has only A@0. Comparing the best entries, p's A@0 with 200 beats q's
        // B@0 with 100, so p comes first. Fully equal keys keep the order in which paths were
        // first seen, because the sort is stable.
        val byRecency = compareBy<Seen> { it.position }.thenByDescending { it.modified }
        return seen.entries
            .map { (path, tools) -> path to tools.sortedWith(byRecency) }
            .sortedWith(compareBy(byRecency) { it.second.first() })
            .map { (path, tools) -> RecentProject(path, tools.map { it.item }) }
    }

    /** Publishes the projects with the settings of now: of two concurrent calls, the later one sees the newer settings. */
    @Synchronized
    private fun publish() {
        // Settings are read at call time, so a republish after a settings change uses the new
        // marks with the cached projects.
        val settings = settingsManager.settings.value
        // Remote entries from the last refresh are appended after the local ones and skip the
        // hidden, favorite and chosen-tool handling.
        mutableProjects.value = recentProjects.mapNotNull { recent ->
            val marks = settings.projects[recent.fullPath]
            if (marks?.hidden == true) return@mapNotNull null
            // The chosen tool applies only if it still lists the project. Otherwise the most
            // recent tool, first in openItems, becomes the default; that list is never empty,
            // because every path has at least one tool.
            val chosen = marks?.defaultOpenItem?.let { choice ->
                recent.openItems.firstOrNull { it.applicationType == choice.applicationId && it.channelId == choice.channelId }
            }
            ApplicationManagerModelProjectEntry(
                key = recent.fullPath,
                project = ProjectEntry(
                    name = File(recent.fullPath).name.ifEmpty { recent.fullPath },
                    fullPath = recent.fullPath,
                    displayPath = ApplicationManagerImpl.displayPath(recent.fullPath),
                    favorite = marks?.favorite == true,
                ),
                openItems = recent.openItems,
                defaultOpenItemKey = (chosen ?: recent.openItems.first()).key,
            )
        } + remoteProjects
    }
}
