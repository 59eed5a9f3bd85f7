/*
 * Tests ServiceManagerImpl against a StandInServer. connectSpace with a URL ending in team adds
 * one instance named team. That instance shows up both in the space sub-manager and in the
 * combined serviceInstances list, and repositories fetches its two repositories. A second manager
 * on the same directory must load the instance. disconnect must remove it in memory and on disk,
 * which the third manager confirms.
 */
package com.jetbrains.toolbox.manager

import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import standin.StandInServer

class ServiceManagerImplTest {
    private val server = StandInServer(0).start()

    @AfterEach
    fun stop() = server.stop()

    @Test
    fun `a Space organization connects, is listed with its repositories, persists and disconnects`(@TempDir directory: Path) = runBlocking {
        val manager = ServiceManagerImpl(server.url, directory)
        manager.connectSpace("${server.url}/services/team")

        val instance = manager.space.serviceInstances.value.single()
        assertEquals("team", instance.name)
        assertEquals(listOf(instance), manager.serviceInstances.value)
        assertEquals(listOf("backend", "frontend"), manager.repositories(instance).map { it.name })

        val reopened = ServiceManagerImpl(server.url, directory)
        assertEquals(instance.instanceUrl, reopened.serviceInstances.value.single().instanceUrl)
        reopened.disconnect(instance.id)
        assertTrue(reopened.serviceInstances.value.isEmpty())
        assertTrue(ServiceManagerImpl(server.url, directory).serviceInstances.value.isEmpty())
    }
}
