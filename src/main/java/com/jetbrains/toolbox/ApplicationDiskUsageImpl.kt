/*
 * Keeps a DiskUsage value current. A collector started at construction measures again on every
 * change of the tool model or the settings. The two removal actions delete on the IO dispatcher
 * and then measure again. Every measurement runs compute under one mutex, so runs from the
 * collector and from the actions never overlap. compute walks the tools location once and sorts
 * each tool directory into either old builds of installed tools or leftovers of tools no longer in
 * the model.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.DirectoryInfo
import com.jetbrains.toolbox.datamodel.DiskUsage
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import java.io.File
import java.nio.file.Path
import java.nio.file.Paths
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger

/**
 * Measures what the tools take on disk beside the tools in use: in the tools location, the builds of installed tools
 * that are not in use (kept for a rollback) and the directories of tools that are no longer installed (their builds
 * and recent projects); and the download cache in [dataDirectory]. Measured again whenever the tools or the
 * settings change.
 */
class ApplicationDiskUsageImpl(
    private val applicationManager: ApplicationManager,
    private val settingsManager: SettingsManager,
    private val dataDirectory: Path = StandardPaths.appLocalDataPath,
) : ApplicationDiskUsage, CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    private val mutableDiskUsage = MutableStateFlow(DiskUsage())

    override val diskUsage: StateFlow<DiskUsage> = mutableDiskUsage.asStateFlow()

    /**
     * Serializes measure, so two walks of the disk never write the flow in interleaved order.
     */
    private val measureMutex = Mutex()

    init {
        launch {
            // combine emits once both flows have a value and then on each change of either;
            // collectLatest cancels the measure of an older change when a newer one arrives.
            applicationManager.state.combine(settingsManager.settings) { _, _ -> }.collectLatest { measure() }
        }
    }

    override suspend fun removeLeftoverIDEDirs(infos: List<LeftoverIDEDirectoryInfo>) {
        withContext(Dispatchers.IO) {
            for (info in infos) {
                // deleteRecursively returns false when some file stays; the loop still goes on
                // with the other directories, and the following measure shows what remains.
                if (!info.directory.deleteRecursively()) Logger.warn { "Cannot remove all of ${info.directory}" }
            }
        }
        measure()
    }

    override suspend fun clearDownloadCache() {
        withContext(Dispatchers.IO) {
            // Only the cache's contents are deleted, not the directory itself; listFiles is null
            // when the directory is missing, and then nothing happens.
            ApplicationManagerImpl.downloadCacheDirectory(dataDirectory).toFile().listFiles()?.forEach { it.deleteRecursively() }
        }
        measure()
    }

    private suspend fun measure() = measureMutex.withLock {
        mutableDiskUsage.value = withContext(Dispatchers.IO) { compute() }
    }

    private fun compute(): DiskUsage {
        // Reads the current settings and model once, so one run works from a single snapshot even
        // if they change during the walk.
        val location = ApplicationManagerImpl.toolsLocation(settingsManager.settings.value, dataDirectory).toFile()
        val model = applicationManager.state.value
        val tools = model.local + model.auto + model.manual
        val toolTypes = tools.map { it.feedItem.applicationType }.toSet()
        // Directories in use are compared as absolute, normalized files, so a relative or dotted
        // fullPath still matches the walked directory.
        val inUse = tools.map { File(it.fullPath).absoluteFile.normalize() }.toSet()
        var oldBuildsBytes = 0L
        val leftovers = ArrayList<LeftoverIDEDirectoryInfo>()
        for (home in location.listFiles().orEmpty().filter { it.isDirectory }) {
            val builds = home.listFiles().orEmpty().filter { isBuild(it) }
            // A directory named after a tool type in the model holds that tool's builds, and those
            // not in use count as old builds; any other directory is a leftover only when it has a
            // build or a recent-projects file.
            if (home.name in toolTypes) {
                oldBuildsBytes += builds.filter { it.absoluteFile.normalize() !in inUse }.sumOf { sizeOf(it) }
            } else if (builds.isNotEmpty() || File(home, ApplicationManagerImpl.RECENT_PROJECTS_FILE).isFile) {
                // The newest build supplies the product name and version. Without a build, the
                // name comes from the remote feed, else from the directory. For example, a
                // directory foo with only recent-projects.txt gives version "" and fullName "foo".
                val newest = builds.maxWithOrNull { a, b -> compareBuilds(a.name, b.name) }
                val product = newest?.let { ApplicationManagerImpl.readProductInfo(Paths.get(it.path)) }
                val name = product?.name
                    ?: model.remote.firstOrNull { it.feedItem.applicationType == home.name }?.feedItem?.name
                    ?: home.name
                val application = LeftoverIDEDirectoryInfo.Companion.Application(
                    applicationType = home.name,
                    version = product?.version ?: newest?.name.orEmpty(),
                    fullName = listOfNotNull(name, product?.version).joinToString(" "),
                    displayName = name,
                )
                // The newest modification time of anything inside; 0 (nothing readable) maps to
                // the epoch.
                val modified = home.walkTopDown().maxOfOrNull { it.lastModified() } ?: 0L
                leftovers += LeftoverIDEDirectoryInfo(
                    application,
                    home,
                    DirectoryInfo(sizeOf(home), if (modified > 0) Instant.ofEpochMilli(modified) else Instant.EPOCH),
                )
            }
        }
        return DiskUsage(
            oldBuildsBytes = oldBuildsBytes,
            downloadCacheBytes = sizeOf(ApplicationManagerImpl.downloadCacheDirectory(dataDirectory).toFile()),
            leftoverIDEDirectoryInfo = leftovers,
        )
    }

    /** A build's directory: it has a product-info.json; directories being unpacked are hidden. */
    private fun isBuild(directory: File): Boolean =
        directory.isDirectory && !directory.name.startsWith(".") &&
            File(directory, ApplicationManagerImpl.PRODUCT_INFO_FILE).isFile

    /**
     * Only regular files add to the sum, so a missing path counts 0.
     */
    private fun sizeOf(file: File): Long = file.walkTopDown().filter { it.isFile }.sumOf { it.length() }
}
