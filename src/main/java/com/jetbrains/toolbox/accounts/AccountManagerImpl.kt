/*
 * Builds the three providers once, at construction, handing each only the settings, OS integration
 * and data directory it uses.
 */
package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.StandardPaths
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The sign-in providers: the vendor account at [serverUrl], Space and the organization's server.
 */
class AccountManagerImpl(
    serverUrl: String,
    settingsManager: SettingsManager,
    osIntegrationManager: OSIntegrationManager,
    dataDirectory: Path = StandardPaths.appLocalDataPath,
) : AccountManager, CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    /**
     * Each provider creates its own coroutine scope, so cancelling this manager's scope leaves
     * their work running; the extension lookups filter by type, so the order here doesn't matter.
     */
    override val providers: List<AccountProvider> = listOf(
        JetBrainsAccountProviderImpl(serverUrl, settingsManager, osIntegrationManager, dataDirectory),
        SpaceAccountProviderImpl(osIntegrationManager),
        ToolboxEnterpriseAccountProviderImpl(osIntegrationManager, dataDirectory),
    )
}
