/*
 * Implements SettingsManager over two PersistentStateFlow instances in the data directory, one for
 * the settings and one for the proxy password, each with a default value as fallback. The class is
 * its own coroutine scope on a supervisor job, so its signals run their handlers there and one
 * failing child doesn't cancel the others. Construction starts a collector that turns every
 * settings change after the initial value into a settingsChange firing.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.SelfSettings
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable

/**
 * The settings, kept in [SETTINGS_FILE] in [dataDirectory]; the proxy password is kept apart, in [PROXY_PASSWORD_FILE].
 */
class SettingsManagerImpl(
    dataDirectory: Path = StandardPaths.appLocalDataPath,
) : SettingsManager, CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    override val settings: MutableStateFlow<SelfSettings> =
        PersistentStateFlow(dataDirectory.resolve(SETTINGS_FILE), SelfSettings.serializer()) { SelfSettings() }

    override val settingsChange = Signal<Unit>(this)

    override val onModalActionProgress = Signal<String>(this)

    override val onModalActionFinished = Signal<Unit>(this)

    override val onProxyCredentialsRequired = Signal<String>(this)

    private val savedProxyPassword =
        PersistentStateFlow(dataDirectory.resolve(PROXY_PASSWORD_FILE), ProxyPassword.serializer()) { ProxyPassword() }

    init {
        // subscribed before the constructor returns, so that no change is missed; the first value is the loaded one
        launch(start = CoroutineStart.UNDISPATCHED) {
            // A StateFlow conflates its values, so several quick updates can produce a single
            // settingsChange firing.
            settings.drop(1).collect { settingsChange.fire() }
        }
    }

    override fun setProxyPassword(password: String) {
        savedProxyPassword.value = ProxyPassword(password)
    }

    override val proxyPassword: String
        get() = savedProxyPassword.value.password

    @Serializable
    private data class ProxyPassword(val password: String = "")

    companion object {
        const val SETTINGS_FILE = "settings.json"
        const val PROXY_PASSWORD_FILE = "proxy-password.json"
    }
}
