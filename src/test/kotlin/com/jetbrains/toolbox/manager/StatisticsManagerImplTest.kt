package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class StatisticsManagerImplTest {
    @Test
    fun `events are written to the event log only while statistics are enabled`(@TempDir directory: Path) = runBlocking {
        val settingsManager = SettingsManagerImpl(directory)
        val statistics = StatisticsManagerImpl(settingsManager, OSIntegrationManagerImpl(), directory)
        val log = directory.resolve(StatisticsManagerImpl.EVENT_LOG_FILE)

        statistics.event(Counters.UI.Tools, EventAction.install + EventGenerator.mouse)
        statistics.forcedDumpJBAnalytics()
        assertTrue(Files.notExists(log))

        settingsManager.update { it.copy(statistics = it.statistics.copy(enabled = true)) }
        statistics.event(Counters.UI.Projects, EventAction.open + EventGenerator.keyboard)
        statistics.forcedDumpJBAnalytics()
        val lines = Files.readAllLines(log)
        assertEquals(1, lines.size)
        assertTrue(lines[0].contains("\"group\":\"Projects\""))
        assertTrue(lines[0].contains("\"action\":\"open\""))
    }
}
