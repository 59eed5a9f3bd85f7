/*
 * Turns each event into one JSON line, buffers it in memory, and appends the buffer to a local log
 * file on demand. Every public call funnels into record, which checks the statistics setting at
 * the moment of the call, so events raised while it is disabled are dropped, not held back.
 * forcedDumpJBAnalytics takes the buffer under its lock and writes outside it. openEventLog dumps
 * first, so the opened file shows every recorded event.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.analytics.Counter
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventField
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.ServiceInstance
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Usage statistics, recorded only while the user's statistics setting allows and kept on this machine: the events
 * gather in memory and [forcedDumpJBAnalytics] appends them to the event log, [EVENT_LOG_FILE] in [dataDirectory],
 * one JSON object a line.
 */
class StatisticsManagerImpl(
    private val settingsManager: SettingsManager,
    private val osIntegrationManager: OSIntegrationManager,
    dataDirectory: Path = StandardPaths.appLocalDataPath,
) : StatisticsManager {
    private val eventLog: Path = dataDirectory.resolve(EVENT_LOG_FILE)

    /** The events recorded since the last dump. */
    private val pending = ArrayList<String>()

    override fun event(counter: Counter, map: EventField) = record(counter.name, map.eventData)

    /**
     * Takes the tool from the feed item's applicationType and the build from its build; source is
     * added only when it is given.
     */
    override fun whatsNew(
        action: EventAction,
        screen: EventGenerator,
        versionId: ApplicationManagerModelRemoteFeedItem,
        source: EventSource?,
    ) = record(
        WHATS_NEW_GROUP,
        withSource(action + screen + EventData.Tool(versionId.applicationType) + EventData.Build(versionId.build), source),
    )

    override fun whatsNew(action: EventAction, screen: EventGenerator, versionId: String, source: EventSource?) =
        record(WHATS_NEW_GROUP, withSource(action + screen + EventData("version" to versionId), source))

    /**
     * Recorded in the Tools UI group with the launch action and the feed item id.
     */
    override fun fireLaunchButtonClicked(feedItemId: String) =
        event(Counters.UI.Tools, EventAction.launch + EventData("feedItem" to feedItemId))

    override suspend fun forcedDumpJBAnalytics() {
        // Copy and clear happen in one synchronized step, so an event recorded meanwhile lands in
        // either this batch or the next, never in both.
        val lines = synchronized(pending) { pending.toList().also { pending.clear() } }
        if (lines.isEmpty()) return
        withContext(Dispatchers.IO) {
            Files.createDirectories(eventLog.parent)
            // Each line is followed by the platform line separator. CREATE with APPEND adds to an
            // existing log or starts a new one.
            Files.write(eventLog, lines, StandardOpenOption.CREATE, StandardOpenOption.APPEND)
        }
    }

    override suspend fun openEventLog() {
        forcedDumpJBAnalytics()
        withContext(Dispatchers.IO) {
            // An empty file is created when nothing was ever dumped, so the opener always has a
            // file to show; doCreate is false because the file now exists.
            if (Files.notExists(eventLog)) {
                Files.createDirectories(eventLog.parent)
                Files.createFile(eventLog)
            }
        }
        osIntegrationManager.openLocalFileOrFolder(eventLog.toString(), doCreate = false)
    }

    override fun logLoginRequested() = event(Counters.UI.JetBrainsAccount, EventAction.login)

    override fun logLogout() = event(Counters.UI.JetBrainsAccount, EventAction.logout)

    override fun logTroubleshootRequested() = event(Counters.UI.JetBrainsAccount, EventAction.troubleshoot)

    override suspend fun serviceOpened(instance: ServiceInstance, trigger: EventGenerator) =
        event(Counters.UI.Services, EventAction.open + trigger + EventData.Service(instance.parent.fusId))

    override fun spaceSignInStarted(trigger: EventGenerator) =
        event(Counters.UI.Services, EventAction.login + trigger + EventData("stage" to "started"))

    override fun spaceSignInFinished(trigger: EventGenerator) =
        event(Counters.UI.Services, EventAction.login + trigger + EventData("stage" to "finished"))

    private fun withSource(data: EventData, source: EventSource?): EventData = if (source == null) data else data + source

    private fun record(group: String, data: EventData) {
        // Read per event, so changing the setting affects only later events.
        if (!settingsManager.settings.value.statistics.enabled) return
        // Example: group WhatsNew with a field version set to 1.2 becomes {"time":"<ISO-8601
        // instant>","group":"WhatsNew","version":"1.2"}; a null field value is written as JSON
        // null.
        val line = buildJsonObject {
            put("time", Instant.now().toString())
            put("group", group)
            for ((name, value) in data.fields) put(name, value?.toString())
        }.toString()
        synchronized(pending) { pending.add(line) }
    }

    companion object {
        const val EVENT_LOG_FILE = "events.log"

        private const val WHATS_NEW_GROUP = "WhatsNew"
    }
}
