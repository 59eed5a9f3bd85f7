/*
 * Checks that FeedjetManagerImpl proposes a new tool from the news feed only once, even across a
 * new manager on the same directory. It also checks that installing the proposal forwards its type
 * and build to the application manager. The application manager is a reflection proxy that reports
 * nothing installed and records install requests.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import java.lang.reflect.Proxy
import java.nio.file.Path
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.StandInServer

class FeedjetManagerImplTest {
    private val server = StandInServer(0).start()

    @AfterEach
    fun stop() = server.stop()

    /** An application manager with no tools installed that records what it is asked to install. */
    private fun applicationManager(installed: MutableList<String>): ApplicationManager =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ApplicationManager::class.java)) { _, method, args ->
            when (method.name) {
                "getState" -> MutableStateFlow(ModelJson())
                "installApplication" -> installed.add("${args[0]} ${args[1]}").let { Unit }
                else -> throw UnsupportedOperationException(method.name)
            }
        } as ApplicationManager

    @Test
    fun `the news proposes the notebook once and it installs`(@TempDir directory: Path) = runBlocking {
        val installed = mutableListOf<String>()
        val proposed = mutableListOf<RemoteFeedItem>()
        val manager = FeedjetManagerImpl(server.url, applicationManager(installed), directory)
        manager.proposeInstallItem.subscribe { proposed += it }
        manager.checkNews()
        // A second check on the same manager must not propose the notebook again.
        manager.checkNews()
        assertEquals(listOf("notebook 211.7"), proposed.map { "${it.applicationType} ${it.build}" })

        // A new manager on the same directory must propose nothing, so the record of what was
        // shown lives in the directory.
        val reopened = FeedjetManagerImpl(server.url, applicationManager(installed), directory)
        reopened.proposeInstallItem.subscribe { proposed += it }
        reopened.checkNews()
        assertEquals(1, proposed.size)

        // installFeedjet must pass the proposed item's type and build on as one install call.
        manager.installFeedjet(proposed.single())
        assertEquals(listOf("notebook 211.7"), installed)
    }
}
