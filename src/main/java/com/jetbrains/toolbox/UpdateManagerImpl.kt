/*
 * Drives the application's self-update. checkForUpdate reads the update feed, records the offered
 * quality levels and the notes of the running version, and picks the newest eligible build. It
 * then marks that build ready if it is already downloaded, offers it, or downloads it at once.
 * update downloads the offered build and marks it ready. Both methods set available, popup and the
 * offer fields of the status only while they hold the updating mutex, and once updateReady is set,
 * later checks leave the state alone.
 */
package com.jetbrains.toolbox

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.QualityLevel
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.WhatsNew
import com.jetbrains.toolbox.i18n.i18n
import com.jetbrains.toolbox.i18n.tra
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import org.tinylog.kotlin.Logger
import unnamed.DIALOG_BACKGROUND
import jewel.unit

/**
 * Updates the application itself: the update feed of [serverUrl] ([UPDATES_PATH]) offers builds of several quality
 * levels ([UpdateInfo.filter]); the newest one of the quality that the settings choose, or of a more stable one, is
 * offered when it is newer than [Build.version]: [status] shows it with its what's-new, and [update] downloads it (by
 * itself when the settings install updates automatically) into [UPDATES_DIR] in [dataDirectory], where it waits to be
 * installed when the application starts again ([UpdateInfo.updateReady] and [popup] tell so).
 */
class UpdateManagerImpl(
    private val serverUrl: String,
    private val settingsManager: SettingsManager,
    dataDirectory: Path = StandardPaths.appLocalDataPath,
    private val currentVersion: String = Build.version,
) : UpdateManager, CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    private val updatesDirectory: Path = dataDirectory.resolve(UPDATES_DIR)

    private val mutableStatus = MutableStateFlow(UpdateInfo(version = currentVersion, current = currentVersion))

    override val status: StateFlow<UpdateInfo> = mutableStatus.asStateFlow()

    /**
     * Set when a downloaded update waits for the next start; readers learn of it through
     * popupChanged, which fires after the lock is released.
     */
    override var popup: (@Composable () -> Unit)? = null
        private set

    override val popupChanged = Signal<Unit>(this)

    /** The update the feed offers, when it is newer than the running version. */
    private var available: AppUpdate? = null

    /**
     * Serializes update with the deciding part of checkForUpdate, so available and the offer
     * fields of the status change in one step. A second update call waits and then finds available
     * cleared.
     */
    private val updating = Mutex()

    /**
     * distinctUntilChanged lets only a real change of the update settings trigger a check. A
     * StateFlow also emits its current value to a new collector, so one check runs right after
     * construction.
     */
    init {
        // checked again when the update settings change
        launch { settingsManager.settings.map { it.update }.distinctUntilChanged().collect { checkForUpdate() } }
    }

    /**
     * Reads the update feed; [status] shows the update when the feed offers a newer version, and the feed's notes as
     * what's new in the running version when it offers that.
     */
    suspend fun checkForUpdate() {
        // A failed read is only logged and leaves the status as it was, while cancellation is
        // rethrown so the check stops with its scope.
        val builds = try {
            ServerRequests.get(ServerRequests.resolve(serverUrl, UPDATES_PATH), ListSerializer(AppUpdate.serializer()))
        } catch (e: CancellationException) {
            throw e
        } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
            Logger.warn(e) { "Cannot check for an update of the application" }
            return
        }
        // The filter lists each quality in the feed once, sorted by its order value, whatever the
        // order of the builds in the feed.
        mutableStatus.update { it.copy(filter = UpdateFilter(builds.map(AppUpdate::quality).distinct().sortedBy { it.order })) }
        // Only a build whose version equals the running one and that has notes supplies
        // currentFeedItem; compareVersions returns 0 for 2.1 against 2.1.0, so these count as
        // equal.
        builds.firstOrNull { compareVersions(it.version, currentVersion) == 0 && it.whatsNew.isNotEmpty() }?.let { running ->
            // the feed offers the running version: its notes are what's new in this version
            val feedItem = RemoteFeedItem(version = running.version, whatsNew = WhatsNew(fullHtml = running.whatsNew))
            mutableStatus.update { it.copy(currentFeedItem = feedItem) }
        }
        val settings = settingsManager.settings.value.update
        // Builds whose quality order is at most the chosen one qualify. For example, with a chosen
        // order of 1, builds of order 0 and 1 qualify, and the newest of them is taken only if it
        // is newer than the running version.
        val update = builds.filter { it.quality.order <= settings.filter.quality.order }
            .maxWithOrNull { first, second -> compareVersions(first.version, second.version) }
            ?.takeIf { compareVersions(it.version, currentVersion) > 0 }
        if (update == null) {
            // no newer build of the chosen quality: an update offered for another quality is offered no longer
            updating.withLock {
                // An update that is already downloaded stays ready, and a later check never takes
                // it back.
                if (mutableStatus.value.updateReady) return
                available = null
                mutableStatus.update { it.copy(version = currentVersion, nameAndVersion = currentVersion, whats_new = null, updateAvailable = false) }
            }
            return
        }
        // an update downloaded before the application started again is ready, not offered again
        val downloaded = Files.isRegularFile(downloadTarget(update))
        updating.withLock {
            if (mutableStatus.value.updateReady) return
            available = update.takeUnless { downloaded }
            mutableStatus.update {
                it.copy(
                    version = update.version,
                    nameAndVersion = update.version,
                    whats_new = update.whatsNew,
                    updateAvailable = !downloaded,
                    updateReady = downloaded,
                )
            }
            if (downloaded) popup = { UpdateReadyMessage(update.version) }
        }
        // The signal and the automatic download run after the lock is released. update takes the
        // same mutex, which is not reentrant, so calling it inside the lock would wait forever.
        if (downloaded) popupChanged.fire() else if (settings.installAutomatically) update(false)
    }

    /** The file in [updatesDirectory] that [update] downloads to. */
    private fun downloadTarget(update: AppUpdate): Path =
        updatesDirectory.resolve(
            ServerRequests.resolve(serverUrl, update.download).path.substringAfterLast('/').ifEmpty { "${update.version}.zip" },
        )

    /**
     * Downloads the available update. The downloaded build is installed when the application starts again: it can't
     * replace itself while it runs, so [restart] changes nothing here.
     */
    override suspend fun update(restart: Boolean) {
        updating.withLock {
            // With nothing offered, the call returns at once, for example when a check found no
            // newer build or the update is already downloaded.
            val update = available ?: return
            mutableStatus.update { it.copy(updateRunning = true) }
            try {
                ServerRequests.download(ServerRequests.resolve(serverUrl, update.download), downloadTarget(update))
            } catch (e: CancellationException) {
                mutableStatus.update { it.copy(updateRunning = false) }
                throw e
            } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
                // A failed download keeps available set, so the update stays offered and a later
                // call can try again.
                Logger.error(e) { "Cannot download the update ${update.version}" }
                mutableStatus.update { it.copy(updateRunning = false) }
                return
            }
            available = null
            mutableStatus.update { it.copy(updateRunning = false, updateAvailable = false, updateReady = true) }
            popup = { UpdateReadyMessage(update.version) }
        }
        // Fired outside the lock and only on success, because the failure paths return from inside
        // the lock before they reach it.
        popupChanged.fire()
    }

    /**
     * Decodes one entry of the update feed. whatsNew and quality may be absent, and download may
     * be absolute or relative to the server address.
     */
    @Serializable
    private data class AppUpdate(
        val version: String,
        val whatsNew: String = "",
        val download: String,
        val quality: QualityLevel = QualityLevel(),
    )

    companion object {
        const val UPDATES_PATH = "/app/updates.json"

        /** The directory in the data directory that the downloaded updates go to. */
        const val UPDATES_DIR = "updates"

        /**
         * Compares two versions part by part as numbers (`9.10` > `9.9`, missing parts count as 0); a `-SNAPSHOT` of a
         * version is older than the version itself.
         */
        fun compareVersions(first: String, second: String): Int {
            val firstParts = numbers(first)
            val secondParts = numbers(second)
            for (index in 0 until maxOf(firstParts.size, secondParts.size)) {
                val result = firstParts.getOrElse(index) { 0 }.compareTo(secondParts.getOrElse(index) { 0 })
                if (result != 0) return result
            }
            // When the numbers tie, a snapshot ranks below its release. For example, with first
            // 2.0-SNAPSHOT and second 2.0, comparing isSnapshot(second), which is false, with true
            // gives -1.
            return isSnapshot(second).compareTo(isSnapshot(first))
        }

        private fun isSnapshot(version: String) = version.endsWith("SNAPSHOT", ignoreCase = true)

        /**
         * Everything from the first hyphen is dropped, and each part keeps only its leading
         * digits, so 2.1b.x-SNAPSHOT yields 2, 1 and 0.
         */
        private fun numbers(version: String): List<Long> =
            version.substringBefore('-').split('.').map { part -> part.takeWhile { it.isDigit() }.toLongOrNull() ?: 0 }
    }
}

/** Tells below the current screen that the update to [version] waits for the next start. */
@Composable
private fun UpdateReadyMessage(version: String) {
    Column(Modifier.fillMaxWidth().background(DIALOG_BACKGROUND.current).padding(2.unit)) {
        Text(
            i18n.tra("Version {version} of the app is downloaded and is installed when the app starts again.", "version" to version),
            style = MaterialTheme.typography.body2,
        )
    }
}
