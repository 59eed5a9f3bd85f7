/*
 * Exercises ApplicationManagerImpl end to end against a StandInServer on a free port, using a
 * temporary directory for settings, unpacked apps and the download cache. withApplicationManager
 * builds the server, settings and manager and runs the body in runBlocking. It always cancels both
 * managers and stops the server afterwards, so a later call can reopen the same directory. The
 * tests cover install and update listing, licence prompts, launching an online tool through a
 * proxied OS integration, and run-at-start across two program starts.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.manager.StatisticsManagerImpl
import compose.components.OnlineToolLaunchAction
import compose.views.tools.installed.components.RunAtStartChangeHandler
import java.lang.reflect.Proxy
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.StandInServer

/** Runs [test] with an application manager on [directory] against a fresh stand-in server. */
internal fun withApplicationManager(directory: Path, test: suspend (ApplicationManagerImpl, SettingsManagerImpl) -> Unit) {
    // Port 0 lets the OS choose a free port, and server.url carries that port to the manager.
    val server = StandInServer(0).start()
    val settingsManager = SettingsManagerImpl(directory)
    val applicationManager = ApplicationManagerImpl(server.url, settingsManager, OSIntegrationManagerImpl(), directory)
    try {
        runBlocking { test(applicationManager, settingsManager) }
    } finally {
        // This cleanup runs even when the body throws or an assertion fails.
        applicationManager.cancel()
        settingsManager.cancel()
        server.stop()
    }
}

class ApplicationManagerImplTest {
    @Test
    fun `an installed build is unpacked with an executable launcher, cached and listed with its update`(
        @TempDir directory: Path,
    ) = withApplicationManager(directory) { manager, _ ->
        manager.installApplication("editor", "111.5")

        // The install must leave an executable launcher under apps/editor/111.5 and the archive
        // under cache. The single local entry must report build 111.5 with default update 121.3.
        // The remote editor entry must list 111.5 as installed.
        assertTrue(Files.isExecutable(directory.resolve("apps/editor/111.5/bin/launcher.sh")))
        assertTrue(Files.isRegularFile(directory.resolve("cache/editor-111.5.zip")))
        val entry = manager.state.value.local.single()
        assertEquals("111.5", entry.feedItem.build)
        assertEquals("121.3", entry.defaultUpdate?.build)
        assertEquals(listOf("111.5"), manager.state.value.remote.first { it.feedItem.applicationType == "editor" }.installedBuilds)
    }

    @Test
    fun `a tool with a licence installs only once the user accepts it`(
        @TempDir directory: Path,
    ) = withApplicationManager(directory) { manager, _ ->
        val answers = ArrayDeque(listOf(false, true))
        // Each licence prompt is answered from the queue. The first install gets false and
        // installs nothing, and the second gets true and installs build 211.7.
        manager.askToAcceptLicenseAgreement { it.answer.complete(answers.removeFirst()) }

        manager.installApplication("notebook", "211.7")
        assertTrue(manager.state.value.local.none { it.isInstalled })
        manager.installApplication("notebook", "211.7")
        assertEquals("211.7", manager.state.value.local.single().feedItem.build)
    }

    @Test
    fun `an online tool installs without a download and its launch opens its address`(
        @TempDir directory: Path,
    ) = withApplicationManager(directory) { manager, settings ->
        manager.installApplication("whiteboard", "301.1")
        // An online tool leaves no archive in the cache, and its remote entry is flagged as
        // online.
        assertFalse(Files.exists(directory.resolve("cache/whiteboard-301.1.zip")))
        assertTrue(manager.state.value.remote.single { it.feedItem.applicationType == "whiteboard" }.isOnline)
        val opened = CompletableDeferred<String>()
        // A dynamic proxy implements OSIntegrationManager. openUrl completes opened with its first
        // argument and returns Unit. Every other method returns null.
        val os = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(OSIntegrationManager::class.java)) { _, method, args ->
            if (method.name == "openUrl") opened.complete(args[0] as String).let { Unit } else null
        } as OSIntegrationManager
        val entry = manager.state.value.local.single()
        OnlineToolLaunchAction({}, manager, StatisticsManagerImpl(settings, os, directory), entry, os, {}).invoke()
        // The test waits at most 5 s for the launch to open an address, whose path must end with
        // /online/whiteboard.
        assertTrue(withTimeout(5_000) { opened.await() }.endsWith("/online/whiteboard"))
    }

    @Test
    fun `a tool whose run at start is on starts when the program starts, and not once it is off`(@TempDir directory: Path) = runBlocking {
        val log = directory.resolve("apps/editor/launches.log")
        // launches counts the log's lines, or gives 0 while the log does not exist.
        fun launches() = if (Files.exists(log)) Files.readAllLines(log).size else 0
        // the configuration's switch, then the program's start on the same data
        fun switchThenStart(runAtStart: Boolean) {
            withApplicationManager(directory) { manager, _ ->
                if (manager.state.value.local.isEmpty()) manager.installApplication("editor", "111.5")
                RunAtStartChangeHandler(manager, manager.state.value.local.single())(runAtStart)
                // The test polls every 50 ms until the stored setting matches, so the change is in
                // place before this manager is cancelled and the next one reads the directory.
                withTimeout(5_000) { while (manager.state.value.local.single().settings?.runAtStartEnabled != runAtStart) delay(50) }
            }
            // A fresh manager on the same directory plays the program's start and runs the tools
            // that are set to run at start.
            withApplicationManager(directory) { manager, _ -> manager.runAtStart() }
        }

        switchThenStart(runAtStart = true)
        withTimeout(5_000) { while (launches() == 0) delay(50) }
        // After run-at-start is switched off and the program starts again, the test waits 1 s. The
        // log must still hold exactly one launch.
        switchThenStart(runAtStart = false)
        delay(1_000)
        assertEquals(1, launches())
    }
}
