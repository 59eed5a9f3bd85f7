/*
 * Drives the jba provider of AccountManagerImpl from start to finish against a StandInServer on a
 * free port. A reflective proxy of OSIntegrationManager records every URL the app asks to open.
 * signInInBrowser then requests the last recorded URL with a client that follows redirects, which
 * completes the login on the app's side. The test waits for the account to become active. It then
 * checks that a new manager on the same directory restores the account and the account list from
 * disk.
 */
package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManagerImpl
import java.lang.reflect.Proxy
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.StandInServer

class AccountManagerImplTest {
    private val server = StandInServer(0).start()

    /** The addresses the app opened in the browser. */
    private val opened = CopyOnWriteArrayList<String>()

    @AfterEach
    fun stop() = server.stop()

    /**
     * Any call other than openUrl throws, so a test fails at once if the code under test uses more
     * of OSIntegrationManager.
     */
    private val osIntegrationManager: OSIntegrationManager =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(OSIntegrationManager::class.java)) { _, method, args ->
            when (method.name) {
                "openUrl" -> opened.add(args[0] as String).let { Unit }
                else -> throw UnsupportedOperationException(method.name)
            }
        } as OSIntegrationManager

    private fun accountManager(directory: Path) =
        AccountManagerImpl(server.url, SettingsManagerImpl(directory), osIntegrationManager, directory)

    /** Plays the browser: opens the page the app opened, where [email] signs in, and follows it back to the app. */
    private fun signInInBrowser(email: String) {
        val client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
        // The last opened URL is used because each initiateLogin adds one. The hint is joined with
        // an ampersand, so the opened URL must already carry a query.
        val request = HttpRequest.newBuilder(URI("${opened.last()}&login_hint=$email")).GET().build()
        assertEquals(200, client.send(request, HttpResponse.BodyHandlers.discarding()).statusCode())
    }

    private suspend fun JetBrainsAccountProvider.logIn(email: String): JetBrainsAccount {
        initiateLogin()
        signInInBrowser(email)
        // activeAccount may first hold null or another account, so the flow is read until the
        // email matches. The timeout keeps a stuck login from hanging runBlocking.
        return withTimeout(TIMEOUT) { activeAccount.first { it?.email == email }!! }
    }

    @Test
    fun `logging in through the browser shows the user, also after a restart`(@TempDir directory: Path) = runBlocking {
        val jba = accountManager(directory).jba
        assertEquals("Alice Example", jba.logIn("alice@example.org").fullName)
        assertNull(jba.authState.value)

        val restarted = accountManager(directory).jba
        assertEquals("Alice Example", restarted.activeAccount.value?.fullName)
        assertEquals(listOf("alice@example.org"), restarted.accounts.value.map { it.email })
    }

    companion object {
        private const val TIMEOUT = 10_000L
    }
}
