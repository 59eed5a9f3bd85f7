package com.jetbrains.toolbox

import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ApplicationDiskUsageImplTest {
    @Test
    fun `the download cache is counted and clearing it empties it`(
        @TempDir directory: Path,
    ) = withApplicationManager(directory) { manager, settingsManager ->
        val diskUsage = ApplicationDiskUsageImpl(manager, settingsManager, directory)
        manager.installApplication("editor", "101.1")
        val archive = Files.size(directory.resolve("cache/editor-101.1.zip"))

        assertTrue(withTimeout(5_000) { diskUsage.diskUsage.first { it.downloadCacheBytes >= archive } }.downloadCacheBytes > 0)
        diskUsage.clearDownloadCache()

        assertEquals(0L, diskUsage.diskUsage.value.downloadCacheBytes)
        assertTrue(Files.list(directory.resolve("cache")).use { it.count() } == 0L)
        diskUsage.cancel()
    }
}
