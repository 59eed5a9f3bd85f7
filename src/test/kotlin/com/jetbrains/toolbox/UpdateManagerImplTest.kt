package com.jetbrains.toolbox

import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.StandInServer

class UpdateManagerImplTest {
    private val server = StandInServer(0).start()

    @AfterEach
    fun stop() = server.stop()

    @Test
    fun `the newer build is shown with its what's-new and downloads`(@TempDir directory: Path) = runBlocking {
        val manager = UpdateManagerImpl(server.url, directory, currentVersion = "9.9.0-SNAPSHOT")
        manager.checkForUpdate()
        val status = manager.status.value
        assertTrue(status.updateAvailable)
        assertEquals("9.9.0", status.version)
        assertTrue(status.whats_new!!.contains("/img/"))

        manager.update(false)
        assertTrue(manager.status.value.updateReady)
        assertFalse(manager.status.value.updateAvailable)
        assertNotNull(manager.popup)
        assertTrue(Files.size(directory.resolve("updates").resolve("9.9.0.zip")) > 0)
    }
}
