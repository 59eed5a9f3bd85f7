/*
 * Implements the JVM's ProxySelector from the saved settings. It uses fixed HTTP or SOCKS
 * addresses, the JVM's own selector for the system type, or an auto-configuration script run in an
 * embedded JavaScript engine and cached per address. sendWithProxyLogin answers a 407 by resending
 * with the saved login, and askForProxyLogin signals the window to prompt, once per distinct
 * login.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ProxyType
import java.io.IOException
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.Base64
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.LambdaFunction
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.tinylog.kotlin.Logger

/**
 * Routes the app's connections as the proxy of the settings says; installed as the JVM's default at start, before
 * the managers make their connections. The automatic type runs the proxy auto-configuration script of the settings.
 */
class ProxySettingsSelector(private val settingsManager: SettingsManager) : ProxySelector() {
    /** The auto-configuration script last read, with its address. */
    private var autoConfiguration: Pair<String, Scriptable>? = null

    /** The login (user and password) the user was last asked to mend, so that each missing or refused one is asked once. */
    private var askedFor: Pair<String, String>? = null

    override fun select(uri: URI): List<Proxy> {
        val proxy = settingsManager.settings.value.proxy
        if (!proxy.enabled) return listOf(Proxy.NO_PROXY)
        return when (proxy.type) {
            ProxyType.DISABLED -> listOf(Proxy.NO_PROXY)
            // Unresolved addresses leave the name lookup to the connection instead of doing it
            // while choosing.
            ProxyType.HTTP -> listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxy.host, proxy.port)))
            ProxyType.SOCKS -> listOf(Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved(proxy.host, proxy.port)))
            // Delegates to the JVM's selector, which reads the system's proxies because
            // createToolboxWindow turns on java.net.useSystemProxies first; without one,
            // connections go direct.
            ProxyType.SYSTEM -> system?.select(uri) ?: listOf(Proxy.NO_PROXY)
            ProxyType.AUTOMATIC -> autoConfigured(proxy.configurationUrl, uri)
        }
    }

    override fun connectFailed(uri: URI, address: SocketAddress, e: IOException) {
        Logger.warn(e) { "Cannot connect to $uri through the proxy $address" }
    }

    /** The proxies that `FindProxyForURL` of the script at [scriptUrl] names for [uri]; none when it fails. */
    @Synchronized
    private fun autoConfigured(scriptUrl: String, uri: URI): List<Proxy> = try {
        // Synchronized so one thread at a time reads or replaces the cached script and scope; a
        // script is fetched again only when configurationUrl changes.
        Context.enter().use { context ->
            val scope = autoConfiguration?.takeIf { it.first == scriptUrl }?.second
                ?: readScript(context, scriptUrl).also { autoConfiguration = scriptUrl to it }
            val find = scope.get("FindProxyForURL", scope) as Function
            // The script gets the full URI and its host. An answer like PROXY gate:3128; DIRECT
            // splits into an HTTP proxy at gate on port 3128, then a direct connection. Types
            // starting with SOCKS become SOCKS proxies, and every other non-DIRECT type becomes an
            // HTTP proxy.
            Context.toString(find.call(context, scope, scope, arrayOf(uri.toString(), uri.host)))
                .split(';').map { it.trim() }.filter { it.isNotEmpty() }
                .map { entry ->
                    val address = entry.substringAfter(' ').trim()
                    when (val type = entry.substringBefore(' ').uppercase()) {
                        "DIRECT" -> Proxy.NO_PROXY
                        else -> Proxy(
                            if (type.startsWith("SOCKS")) Proxy.Type.SOCKS else Proxy.Type.HTTP,
                            InetSocketAddress.createUnresolved(address.substringBeforeLast(':'), address.substringAfterLast(':').toInt()),
                        )
                    }
                }
                .ifEmpty { listOf(Proxy.NO_PROXY) }
        }
    } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
        Logger.warn(e) { "Cannot choose a proxy for $uri with the auto-configuration script $scriptUrl" }
        // Any failure, from fetching or running the script to a bad port, falls back to a direct
        // connection.
        listOf(Proxy.NO_PROXY)
    }

    /** Reads the script at [scriptUrl] (directly) into a scope with the helper functions such scripts call. */
    private fun readScript(context: Context, scriptUrl: String): Scriptable {
        // Fetched without a proxy: going through the default selector would ask this one, which
        // would fetch the script again.
        val connection = URI(scriptUrl).toURL().openConnection(Proxy.NO_PROXY).apply {
            connectTimeout = TIMEOUT_MILLIS
            readTimeout = TIMEOUT_MILLIS
        }
        val script = connection.getInputStream().use { it.readBytes().decodeToString() }
        val scope = context.initSafeStandardObjects()
        ScriptableObject.putProperty(scope, "dnsResolve", LambdaFunction(scope, "dnsResolve", 1) { _, _, _, args ->
            try {
                // Answers the first IPv4 address of the host, or null when there is none or the
                // lookup fails.
                InetAddress.getAllByName(Context.toString(args[0])).firstOrNull { it is Inet4Address }?.hostAddress
            } catch (e: IOException) {
                null
            }
        })
        ScriptableObject.putProperty(scope, "myIpAddress", LambdaFunction(scope, "myIpAddress", 0) { _, _, _, _ ->
            try {
                InetAddress.getLocalHost().hostAddress
            } catch (e: IOException) {
                "127.0.0.1"
            }
        })
        context.evaluateString(scope, PAC_FUNCTIONS, "pac-functions.js", 1, null)
        context.evaluateString(scope, script, scriptUrl, 1, null)
        return scope
    }

    /** The saved login of the proxy as a `Proxy-Authorization` value; when none is saved, the user is asked for one. */
    internal fun proxyLogin(uri: URI): String? {
        val user = settingsManager.settings.value.proxy.auth.user
        // No saved user means no login to send; the user is asked instead, and the caller keeps
        // the 407.
        if (user.isEmpty()) return null.also { askForProxyLogin(uri) }
        // User u with password p is sent as Basic followed by the Base64 of u:p.
        return "Basic " + Base64.getEncoder().encodeToString("$user:${settingsManager.proxyPassword}".toByteArray())
    }

    /** Asks the user for a login of the proxy that [uri] goes through, unless the saved one was asked for already. */
    @Synchronized
    internal fun askForProxyLogin(uri: URI) {
        val login = settingsManager.settings.value.proxy.auth.user to settingsManager.proxyPassword
        // The saved user and password are compared with the last pair asked about, so a refused
        // login prompts once until the settings change.
        if (askedFor == login) return
        askedFor = login
        // The address of the first proxy for uri names it in the prompt; a direct choice has no
        // address and gives an empty text.
        val address = select(uri).first().address() as? InetSocketAddress
        settingsManager.launch {
            // the window subscribes once it shows; the prompt waits for it
            while (!settingsManager.onProxyCredentialsRequired.hasSubscribers) delay(SUBSCRIBER_POLL_MILLIS)
            settingsManager.onProxyCredentialsRequired.fire(address?.let { "${it.hostString}:${it.port}" }.orEmpty())
        }
    }

    private companion object {
        /** The JVM's own selector, taken before any of ours is installed. */
        val system: ProxySelector? = getDefault()

        const val TIMEOUT_MILLIS = 10_000

        const val SUBSCRIBER_POLL_MILLIS = 200L

        /** The helper functions that auto-configuration scripts call, beside dnsResolve and myIpAddress. */
        const val PAC_FUNCTIONS = """
            function isPlainHostName(host) { return host.indexOf('.') < 0; }
            function dnsDomainIs(host, domain) {
                return host.length >= domain.length && host.substring(host.length - domain.length) == domain;
            }
            function localHostOrDomainIs(host, hostdom) { return host == hostdom || hostdom.indexOf(host + '.') == 0; }
            function isResolvable(host) { return dnsResolve(host) != null; }
            function dnsDomainLevels(host) { return host.split('.').length - 1; }
            function ipNumber(ip) { var p = ip.split('.'); return (p[0] << 24) | (p[1] << 16) | (p[2] << 8) | p[3]; }
            function isInNet(host, pattern, mask) {
                var ip = dnsResolve(host);
                return ip != null && (ipNumber(ip) & ipNumber(mask)) == (ipNumber(pattern) & ipNumber(mask));
            }
            function shExpMatch(text, pattern) {
                var expression = pattern.replace(/[.+^{}()|[\]\\$]/g, '\\$&').replace(/\*/g, '.*').replace(/\?/g, '.');
                return new RegExp('^' + expression + '$').test(text);
            }
        """
    }
}

/**
 * Sends [request]; when the proxy asks for a login (407), sends it again with the one saved in the settings. When
 * none is saved or the proxy refuses it, the user is asked for one. The servers' own answers (401 too) stay as they are.
 */
internal fun <T> HttpClient.sendWithProxyLogin(request: HttpRequest, handler: HttpResponse.BodyHandler<T>): HttpResponse<T> {
    val response = send(request, handler)
    // Only this selector can supply a login; under any other default selector, the 407 is returned
    // unchanged.
    val selector = ProxySelector.getDefault() as? ProxySettingsSelector
    if (response.statusCode() != 407 || selector == null) return response
    (response.body() as? AutoCloseable)?.close()
    // The body was closed above when closeable; with no saved login, that 407 response goes back
    // as it is.
    val login = selector.proxyLogin(request.uri()) ?: return response
    // The copy keeps every header of the original, since the filter accepts all of them, and adds
    // Proxy-Authorization.
    val retried = send(HttpRequest.newBuilder(request) { _, _ -> true }.header("Proxy-Authorization", login).build(), handler)
    // A second 407 means the proxy refused the saved login, so the user is asked for a new one.
    if (retried.statusCode() == 407) selector.askForProxyLogin(request.uri())
    return retried
}
