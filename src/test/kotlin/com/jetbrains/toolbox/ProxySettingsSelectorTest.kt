package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ProxyType
import java.net.ProxySelector
import java.nio.file.Path
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.StandInServer
import standin.TOOLS

class ProxySettingsSelectorTest {
    @Test
    fun `with an HTTP proxy in the settings the tool feed is read through it`(@TempDir directory: Path) {
        // the feed's address can't be reached directly; the stand-in server is the proxy that reaches it
        val proxy = StandInServer(0).start()
        val settingsManager = SettingsManagerImpl(directory)
        settingsManager.update {
            it.copy(proxy = it.proxy.copy(enabled = true, type = ProxyType.HTTP, host = "127.0.0.1", port = proxy.port))
        }
        val previous = ProxySelector.getDefault()
        ProxySelector.setDefault(ProxySettingsSelector(settingsManager))
        try {
            val manager = ApplicationManagerImpl("http://feed.invalid", settingsManager, OSIntegrationManagerImpl(), directory)
            runBlocking { manager.checkForUpdateSync(triggeredByUser = true) }
            assertEquals(TOOLS.map { it.id }.toSet(), manager.state.value.remote.map { it.feedItem.applicationType }.toSet())
            manager.cancel()
        } finally {
            ProxySelector.setDefault(previous)
            settingsManager.cancel()
            proxy.stop()
        }
    }
}
