/*
 * Signs in to the server named by a machine configuration through BrowserLogin, using that
 * configuration's trusted certificates, and keeps one account at a time; setAccount changes the
 * stored value and the published account together.
 */
package com.jetbrains.toolbox.accounts

import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.PersistentStateFlow
import com.jetbrains.toolbox.StandardPaths
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable

/**
 * The sign-in to an organization's server (the `tbeServerUrl` of its configuration) in the browser, trusting the
 * certificates of the configuration. The signed-in account and its token are kept in [ACCOUNT_FILE] in
 * [dataDirectory].
 */
class ToolboxEnterpriseAccountProviderImpl(
    private val osIntegrationManager: OSIntegrationManager,
    dataDirectory: Path = StandardPaths.appLocalDataPath,
) : ToolboxEnterpriseAccountProvider, CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    /**
     * The serializer is nullable, so null can stand for nobody signed in.
     */
    private val stored = PersistentStateFlow(
        dataDirectory.resolve(ACCOUNT_FILE), StoredEnterpriseAccount.serializer().nullable,
    ) { null }

    private val mutableActiveAccount = MutableStateFlow(stored.value?.account)
    override val activeAccount: StateFlow<ToolboxEnterpriseAccount?> = mutableActiveAccount

    private val browserLogin = BrowserLogin(this)
    override val authState: StateFlow<AuthState?> = browserLogin.state

    /** Opens the server's sign-in page in the browser and waits until the sign-in finished, failed or was canceled. */
    override suspend fun initiateLogin(config: TbeMachineConfig) {
        // A new AccountServer per call, so each sign-in uses the server and certificates of its
        // own configuration.
        val server = AccountServer(config.tbeServerUrl, config.httpsTrustStore)
        // onToken asks the server for the user; an empty email is kept as null, and the new
        // account replaces any earlier one, whatever server it belonged to. onFailure does
        // nothing, since BrowserLogin has already logged the failure.
        val (loginUrl, job) = browserLogin.start(server, onToken = { token ->
            val user = server.me(token)
            val email = user.email.ifEmpty { null }
            setAccount(StoredEnterpriseAccount(user.id, user.name, email, token, config.tbeServerUrl))
        }, onFailure = {})
        osIntegrationManager.openUrl(loginUrl)
        // Returns when the sign-in succeeded, failed or was canceled by cancelLogin or a newer
        // start; the caller can't tell which from here.
        job.join()
    }

    override fun cancelLogin() {
        browserLogin.stop()
    }

    override suspend fun logout(id: String) {
        if (stored.value?.id == id) setAccount(null)
    }

    /**
     * Keeps stored and the published account changing together.
     */
    @Synchronized
    private fun setAccount(account: StoredEnterpriseAccount?) {
        stored.value = account
        mutableActiveAccount.value = account?.account
    }

    @Serializable
    private data class StoredEnterpriseAccount(
        val id: String,
        val fullName: String,
        val email: String? = null,
        val token: String,
        /** The organization's server the account belongs to. */
        val serverUrl: String,
    ) {
        /**
         * The token and server address stay internal.
         */
        val account: ToolboxEnterpriseAccount
            get() = ToolboxEnterpriseAccount(id, fullName, email)
    }

    companion object {
        const val ACCOUNT_FILE = "organization-account.json"
    }
}
