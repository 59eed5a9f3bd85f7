package com.jetbrains.toolbox

import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.StandInServer

/** Runs [test] with an application manager on [directory] against a fresh stand-in server. */
internal fun withApplicationManager(directory: Path, test: suspend (ApplicationManagerImpl, SettingsManagerImpl) -> Unit) {
    val server = StandInServer(0).start()
    val settingsManager = SettingsManagerImpl(directory)
    val applicationManager = ApplicationManagerImpl(server.url, settingsManager, OSIntegrationManagerImpl(), directory)
    try {
        runBlocking { test(applicationManager, settingsManager) }
    } finally {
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
        manager.askToAcceptLicenseAgreement { it.answer.complete(answers.removeFirst()) }

        manager.installApplication("notebook", "211.7")
        assertTrue(manager.state.value.local.none { it.isInstalled })
        manager.installApplication("notebook", "211.7")
        assertEquals("211.7", manager.state.value.local.single().feedItem.build)
    }
}
