package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ProxyType
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import org.tinylog.kotlin.Logger

/**
 * Routes the app's connections as the proxy of the settings says; installed as the JVM's default at start, before
 * the managers make their connections.
 */
class ProxySettingsSelector(private val settingsManager: SettingsManager) : ProxySelector() {
    override fun select(uri: URI): List<Proxy> {
        val proxy = settingsManager.settings.value.proxy
        if (!proxy.enabled) return listOf(Proxy.NO_PROXY)
        return when (proxy.type) {
            ProxyType.DISABLED -> listOf(Proxy.NO_PROXY)
            ProxyType.HTTP -> listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxy.host, proxy.port)))
            ProxyType.SOCKS -> listOf(Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved(proxy.host, proxy.port)))
            // the JVM reads no auto-configuration scripts: those proxies, like the system's, come from its own selector
            ProxyType.SYSTEM, ProxyType.AUTOMATIC -> system?.select(uri) ?: listOf(Proxy.NO_PROXY)
        }
    }

    override fun connectFailed(uri: URI, address: SocketAddress, e: IOException) {
        Logger.warn(e) { "Cannot connect to $uri through the proxy $address" }
    }

    private companion object {
        /** The JVM's own selector, taken before any of ours is installed. */
        val system: ProxySelector? = getDefault()
    }
}
