/*
 * Checks the news feed at construction and matches each unshown news item that proposes a tool
 * against the tool feed. It fires a proposal for tools not yet installed, waiting until the window
 * listens, and tool links run the same lookup. Shown item ids persist, so each news proposal
 * happens once. Tools proposed by link are remembered until installFeedjet installs them and marks
 * their channel settings as installed via link.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.WhatsNew
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import org.tinylog.kotlin.Logger

/**
 * The news of [serverUrl] ([NEWS_PATH]): a news item that proposes a tool is shown once, as [proposeInstallItem] with
 * the tool's newest build from the tool feed ([TOOLS_PATH]), when someone listens (the window) and the tool is not
 * installed yet. The ids of the items shown are kept in [FEEDJET_FILE] in [dataDirectory]. A tool link
 * ([TOOL_LINK_PATH]`<tool id>`) proposes its tool the same way; installed from there, it is recorded as installed via link.
 */
class FeedjetManagerImpl(
    private val serverUrl: String,
    private val applicationManager: ApplicationManager,
    dataDirectory: Path = StandardPaths.appLocalDataPath,
) : FeedjetManager, CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    override val proposeInstallItem = Signal<RemoteFeedItem>(this)

    private val state =
        PersistentStateFlow(dataDirectory.resolve(FEEDJET_FILE), FeedjetState.serializer()) { FeedjetState() }

    /**
     * Serializes checkNews runs so two overlapping checks don't propose the same item twice.
     */
    private val checking = Mutex()

    /** The tools proposed through a tool link. */
    private val linkedTools: MutableSet<String> = ConcurrentHashMap.newKeySet()

    init {
        // Runs on this object's own scope, a SupervisorJob on Default, so a failed check doesn't
        // cancel later launches.
        launch { checkNews() }
    }

    /** Reads the news and proposes the tools of the items not shown yet. */
    suspend fun checkNews() = checking.withLock {
        val items = try {
            ServerRequests.get(ServerRequests.resolve(serverUrl, NEWS_PATH), NewsFeed.serializer()).items
                .filter { it.proposeInstall != null && it.id !in state.value.shownIds }
        } catch (e: CancellationException) {
            throw e
        } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
            Logger.warn(e) { "Cannot read the news" }
            // When the news can't be read nothing is marked shown, so the next check tries all
            // items again.
            return@withLock
        }
        // Reading the tool feed is skipped when no item needs it.
        if (items.isEmpty()) return@withLock
        val tools = readTools("the news") ?: return@withLock
        for (item in items) {
            val tool = tools.firstOrNull { it.id == item.proposeInstall }
            // The last entry of builds is taken as the newest.
            val build = tool?.builds?.lastOrNull()
            if (tool == null || build == null) {
                Logger.warn { "The news ${item.id} proposes ${item.proposeInstall}, which the tool feed doesn't offer" }
                // Not marked shown, so the item is looked up again on the next check.
                continue
            }
            // propose suspends until a subscriber exists, holding the mutex meanwhile; an
            // installed tool is still marked shown and never proposed later.
            if (!isInstalled(tool.id)) propose(tool, build)
            state.value = state.value.copy(shownIds = state.value.shownIds + item.id)
        }
    }

    /** Proposes the tool of the tool [link] with its newest build unless it is installed; null when [link] is none. */
    fun handleToolLink(link: String): Job? {
        // For a link ending in /tools/install/abc/ the id is abc; a link without that path, or
        // with nothing after it, yields null.
        val id = link.substringAfter(TOOL_LINK_PATH, "").trim('/').takeIf { it.isNotEmpty() } ?: return null
        return launch {
            val tool = (readTools(link) ?: return@launch).firstOrNull { it.id == id }
            val build = tool?.builds?.lastOrNull() ?: return@launch Logger.warn { "The tool feed doesn't offer $id of $link" }
            if (isInstalled(id)) return@launch
            // Recorded before proposing so installFeedjet can tell a linked install from one
            // proposed by the news.
            linkedTools += id
            propose(tool, build)
        }
    }

    /** The tools of the tool feed, read for [reason]; null when it can't be read. */
    private suspend fun readTools(reason: String): List<ToolFeedTool>? = try {
        ServerRequests.get(ServerRequests.resolve(serverUrl, TOOLS_PATH), ToolFeed.serializer()).tools
    } catch (e: CancellationException) {
        throw e
    } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
        null.also { Logger.warn(e) { "Cannot read the tool feed for $reason" } }
    }

    /** Proposes [build] of [tool] to install; the window subscribes once it shows, the proposal waits for it. */
    private suspend fun propose(tool: ToolFeedTool, build: ToolFeedBuild) {
        // Polls every SUBSCRIBER_POLL_MILLIS and waits indefinitely while nobody subscribes.
        while (!proposeInstallItem.hasSubscribers) delay(SUBSCRIBER_POLL_MILLIS)
        proposeInstallItem.fire(tool.feedItem(build))
    }

    override suspend fun installFeedjet(item: RemoteFeedItem) {
        applicationManager.installApplication(item.applicationType, item.build)
        // remove both tests and clears the mark, so only the first install of a linked tool is
        // flagged.
        if (!linkedTools.remove(item.applicationType)) return
        // Only local entries of the same type and build are searched; with none found the flag is
        // not set.
        val entry = applicationManager.state.value.local
            .firstOrNull { it.feedItem.applicationType == item.applicationType && it.feedItem.build == item.build } ?: return
        // Keeps the entry's other settings, or starts from defaults when it has none.
        applicationManager.pushSettings(entry.channelId, (entry.settings ?: ChannelSettings()).copy(installedViaLink = true))
    }

    /**
     * Tools found only among manual installs count as not installed.
     */
    private fun isInstalled(applicationType: String): Boolean =
        applicationManager.state.value.let { it.local + it.auto }.any { it.feedItem.applicationType == applicationType }

    private fun ToolFeedTool.feedItem(build: ToolFeedBuild) = RemoteFeedItem(
        applicationType = id,
        name = name,
        version = build.version,
        build = build.build,
        downloadSize = build.size,
        whatsNew = WhatsNew(fullHtml = build.whatsNew),
    )

    @Serializable
    private data class FeedjetState(val shownIds: List<String> = emptyList())

    @Serializable
    private data class NewsFeed(val items: List<NewsItem> = emptyList())

    @Serializable
    private data class NewsItem(
        val id: String,
        val title: String = "",
        val html: String = "",
        /** The id of the tool the item proposes to install. */
        val proposeInstall: String? = null,
    )

    companion object {
        const val FEEDJET_FILE = "feedjet.json"
        const val NEWS_PATH = "/news/feed.json"
        const val TOOLS_PATH = "/tools/feed.json"
        const val TOOL_LINK_PATH = "/tools/install/"
        private const val SUBSCRIBER_POLL_MILLIS = 200L
    }
}
