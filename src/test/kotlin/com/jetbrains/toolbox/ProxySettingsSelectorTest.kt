/*
 * Verifies that ProxySettingsSelector, installed as the JVM-wide default ProxySelector, routes
 * ApplicationManagerImpl's traffic according to the saved proxy settings. The feed address is on
 * the .invalid domain, so requests succeed only through a proxy that reaches the StandInServer.
 * withLoginProxy builds a loopback HttpServer proxy that demands Basic credentials user:secret,
 * forwards each path to the StandInServer and serves a PAC script. The tests cover a plain HTTP
 * proxy, a saved login, a login requested after a 407 and then kept, and automatic configuration.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ProxyAuth
import com.jetbrains.toolbox.datamodel.ProxySettings
import com.jetbrains.toolbox.datamodel.ProxyType
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ProxySelector
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Path
import java.util.Base64
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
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
        // The default selector is shared by the whole JVM, so the previous one is restored in
        // finally.
        val previous = ProxySelector.getDefault()
        ProxySelector.setDefault(ProxySettingsSelector(settingsManager))
        try {
            val manager = ApplicationManagerImpl("http://feed.invalid", settingsManager, OSIntegrationManagerImpl(), directory)
            runBlocking { manager.checkForUpdateSync(triggeredByUser = true) }
            // The remote list must hold exactly the tool ids in TOOLS, which can only come from
            // the feed read through the proxy.
            assertEquals(TOOLS.map { it.id }.toSet(), manager.state.value.remote.map { it.feedItem.applicationType }.toSet())
            manager.cancel()
        } finally {
            ProxySelector.setDefault(previous)
            settingsManager.cancel()
            proxy.stop()
        }
    }

    @Test
    fun `with the proxy's login saved the tool feed and a download go through the proxy`(@TempDir directory: Path) =
        withLoginProxy(directory) { settingsManager, port ->
            settingsManager.update { it.copy(proxy = httpProxy(port).copy(auth = ProxyAuth("user"))) }
            // Only the user goes into the settings, and the password is stored separately through
            // setProxyPassword.
            settingsManager.setProxyPassword("secret")
            val manager = ApplicationManagerImpl("http://feed.invalid", settingsManager, OSIntegrationManagerImpl(), directory)
            // Installing needs both the feed and the archive download, so both requests must pass
            // the proxy's login check.
            manager.installApplication("editor", "111.5")
            assertEquals("111.5", manager.state.value.local.single().feedItem.build)
            manager.cancel()
        }

    @Test
    fun `with no login saved the proxy's request asks for one, which is used and kept`(@TempDir directory: Path) =
        withLoginProxy(directory) { settingsManager, port ->
            settingsManager.update { it.copy(proxy = httpProxy(port)) }
            val asked = CompletableDeferred<String>()
            // The callback receives the proxy's address. It saves the user and password and then
            // completes asked.
            settingsManager.onProxyCredentialsRequired { address ->
                // the user enters the login in the proxy settings
                settingsManager.update { it.copy(proxy = it.proxy.copy(auth = ProxyAuth("user"))) }
                settingsManager.setProxyPassword("secret")
                asked.complete(address)
            }
            val manager = ApplicationManagerImpl("http://feed.invalid", settingsManager, OSIntegrationManagerImpl(), directory)
            assertEquals("127.0.0.1:$port", withTimeout(10_000) { asked.await() })
            manager.checkForUpdateSync(triggeredByUser = true)
            assertTrue(manager.state.value.remote.isNotEmpty())
            manager.cancel()
            // A second SettingsManagerImpl on the same directory must read back both the user and
            // the password, which shows they were persisted.
            val reopened = SettingsManagerImpl(directory)
            assertEquals("user" to "secret", reopened.settings.value.proxy.auth.user to reopened.proxyPassword)
            reopened.cancel()
        }

    @Test
    fun `the auto-configuration script served on loopback sends the requests through the proxy it names`(
        @TempDir directory: Path,
    ) = withLoginProxy(directory) { settingsManager, port ->
        settingsManager.update {
            // The AUTOMATIC type fetches the PAC script from the same loopback proxy. The script
            // sends *.invalid hosts through that proxy and everything else DIRECT, so fetching the
            // script itself goes direct.
            it.copy(proxy = ProxySettings(true, ProxyType.AUTOMATIC, configurationUrl = "http://127.0.0.1:$port/proxy.pac", auth = ProxyAuth("user")))
        }
        settingsManager.setProxyPassword("secret")
        val manager = ApplicationManagerImpl("http://feed.invalid", settingsManager, OSIntegrationManagerImpl(), directory)
        manager.checkForUpdateSync(triggeredByUser = true)
        assertTrue(manager.state.value.remote.isNotEmpty())
        manager.cancel()
    }

    private fun httpProxy(port: Int) = ProxySettings(true, ProxyType.HTTP, "127.0.0.1", port)

    /**
     * Runs [test] with the settings of [directory] routing the app's connections, and a proxy on loopback that wants
     * the login user/secret (else answers 407), reaches the stand-in server and serves an auto-configuration script.
     */
    private fun withLoginProxy(directory: Path, test: suspend (SettingsManagerImpl, Int) -> Unit) {
        val server = StandInServer(0).start()
        // This client bypasses every proxy, so forwarding does not pass back through the default
        // selector under test.
        val client = HttpClient.newBuilder().proxy(HttpClient.Builder.NO_PROXY).build()
        val proxy = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        proxy.createContext("/") { exchange ->
            if (exchange.requestHeaders.getFirst("Proxy-Authorization") != "Basic " + Base64.getEncoder().encodeToString("user:secret".toByteArray())) {
                exchange.sendResponseHeaders(407, -1)
            } else {
                // Only the raw path is resolved against the server URL. The StandInServer's status
                // and body are relayed unchanged.
                val target = URI(server.url).resolve(exchange.requestURI.rawPath)
                val answer = client.send(HttpRequest.newBuilder(target).build(), HttpResponse.BodyHandlers.ofByteArray())
                exchange.sendResponseHeaders(answer.statusCode(), answer.body().size.toLong())
                exchange.responseBody.write(answer.body())
            }
            exchange.close()
        }
        // HttpServer picks the longest matching context, so /proxy.pac is served here rather than
        // forwarded by the root handler.
        proxy.createContext("/proxy.pac") { exchange ->
            val script = """function FindProxyForURL(url, host) {
                return shExpMatch(host, "*.invalid") && !isPlainHostName(host) ? "PROXY 127.0.0.1:${proxy.address.port}" : "DIRECT";
            }""".toByteArray()
            exchange.sendResponseHeaders(200, script.size.toLong())
            exchange.responseBody.write(script)
            exchange.close()
        }
        proxy.start()
        val settingsManager = SettingsManagerImpl(directory)
        val previous = ProxySelector.getDefault()
        ProxySelector.setDefault(ProxySettingsSelector(settingsManager))
        try {
            // The body receives the settings manager and the port the proxy was bound to when it
            // was created with port 0.
            runBlocking { test(settingsManager, proxy.address.port) }
        } finally {
            ProxySelector.setDefault(previous)
            settingsManager.cancel()
            proxy.stop(0)
            server.stop()
        }
    }
}
