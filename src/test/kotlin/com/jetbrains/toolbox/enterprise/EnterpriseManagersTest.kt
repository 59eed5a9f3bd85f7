/*
 * Tests the enterprise flow against a StandInServer. EnterpriseInvitationManagerImpl turns
 * invitation links into a proposed machine configuration. ToolboxEnterpriseAccountProviderImpl
 * then signs into that organization through a browser login. The invitation helper records what
 * candidateUserConfig publishes, so each result is also checked against the events it caused. OS
 * integration is a reflective proxy that records openUrl and throws on any other call.
 */
package com.jetbrains.toolbox.enterprise

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProviderImpl
import java.lang.reflect.Proxy
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.StandInServer

class EnterpriseManagersTest {
    private val server = StandInServer(0).start()

    @AfterEach
    fun stop() = server.stop()

    private suspend fun invitation(link: String): ToolboxEnterpriseMachineConfigSuggestion? {
        val manager = EnterpriseInvitationManagerImpl(server.url)
        val proposed = CopyOnWriteArrayList<ToolboxEnterpriseMachineConfigSuggestion>()
        manager.candidateUserConfig.subscribe { proposed += it }
        // A resolved link must have published exactly its own suggestion, and a failed one nothing
        // at all. listOfNotNull turns a null result into the empty list that this comparison
        // needs.
        return manager.resolveInvitationLink(link).also { assertEquals(listOfNotNull(it), proposed) }
    }

    @Test
    fun `an invitation link resolves to the proposed configuration`() = runBlocking {
        val config = invitation("${server.url}/org/invitations/welcome-team")!!.config
        assertEquals("Example Organization", config.companyName)
        assertEquals("${server.url}/org", config.tbeServerUrl)
        assertNotNull(config.companyLogoUrl)
    }

    @Test
    fun `an unknown invitation is told`() = runBlocking {
        val manager = EnterpriseInvitationManagerImpl(server.url)
        // An unknown team yields null rather than an exception, and the manager keeps a popup to
        // tell the user.
        assertNull(manager.resolveInvitationLink("no-such-team"))
        assertNotNull(manager.popup)
    }

    @Test
    fun `the organization's account signs in through the browser`(@TempDir directory: Path) = runBlocking {
        // The bare team name resolves just like the full invitation URL used in the test above.
        val config = invitation("welcome-team")!!.config
        val opened = CopyOnWriteArrayList<String>()
        val osIntegrationManager = Proxy.newProxyInstance(
            javaClass.classLoader, arrayOf(OSIntegrationManager::class.java),
        ) { _, method, args ->
            if (method.name == "openUrl") opened.add(args[0] as String).let { Unit }
            else throw UnsupportedOperationException(method.name)
        } as OSIntegrationManager
        val provider = ToolboxEnterpriseAccountProviderImpl(osIntegrationManager, directory)
        // initiateLogin suspends until the browser side finishes. It therefore runs in its own
        // coroutine while the test reads the login URL from authState and plays the browser.
        val login = launch { provider.initiateLogin(config) }
        val loginUrl = withTimeout(10_000) { provider.authState.first { it != null } }!!.loginUrl
        val client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
        client.send(HttpRequest.newBuilder(URI(loginUrl)).GET().build(), HttpResponse.BodyHandlers.discarding())
        withTimeout(10_000) { login.join() }

        // The provider must have opened exactly the URL it published in authState, and only once.
        assertEquals(listOf(loginUrl), opened)
        assertEquals("Alice Example", provider.activeAccount.value?.fullName)
        val restarted = ToolboxEnterpriseAccountProviderImpl(osIntegrationManager, directory)
        assertEquals("Alice Example", restarted.activeAccount.value?.fullName)
    }
}
