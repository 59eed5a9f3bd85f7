/*
 * Keeps one list of stored accounts and derives the published accounts and active account from it
 * on every change, through edit and activate. Browser sign-ins run through BrowserLogin, whose
 * coroutine hands the access token to signIn; pasted tokens reach signIn directly. signIn asks the
 * service whose token it is, stores or replaces the account, makes it active and emits LoggedIn.
 * Construction launches initialize, and initializeAndLogin waits on the same lock, so its sign-in
 * starts only after the stored tokens were checked.
 */
package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.PersistentStateFlow
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.StandardPaths
import java.io.IOException
import java.nio.file.Path
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import org.tinylog.kotlin.Logger

/**
 * The vendor account's sign-in at [serverUrl]: in the browser (the service sends the browser back to a loopback
 * address this provider listens on), with a token from an IDE or with a troubleshooting token. The accounts and their
 * tokens are kept in [ACCOUNTS_FILE] in [dataDirectory]; the active one is `jba.active` of the settings. When the
 * provider starts, it asks the service about every account's token and marks the accounts it refuses as expired.
 */
class JetBrainsAccountProviderImpl(
    serverUrl: String,
    private val settingsManager: SettingsManager,
    private val osIntegrationManager: OSIntegrationManager,
    dataDirectory: Path = StandardPaths.appLocalDataPath,
) : JetBrainsAccountProvider, CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    /**
     * Built without trusted certificates, so it uses the JDK's default trust.
     */
    private val server = AccountServer(serverUrl)

    /**
     * The only place the tokens are kept; the published flows below never carry them.
     */
    private val stored =
        PersistentStateFlow(dataDirectory.resolve(ACCOUNTS_FILE), StoredAccounts.serializer()) { StoredAccounts() }

    private val mutableAccounts = MutableStateFlow(stored.value.accounts.map { it.account })
    override val accounts: StateFlow<List<JetBrainsAccount>> = mutableAccounts

    /**
     * Must stay below stored, since findActiveAccount reads it during construction.
     */
    private val mutableActiveAccount = MutableStateFlow(findActiveAccount())
    override val activeAccount: StateFlow<JetBrainsAccount?> = mutableActiveAccount

    /**
     * BrowserLogin only keeps this scope at construction and launches in it when a sign-in starts.
     */
    private val browserLogin = BrowserLogin(this)
    override val authState: StateFlow<AuthState?> = browserLogin.state

    /**
     * With no subscriber, emitted events are dropped; with a slow one, emit suspends only once 16
     * events are waiting.
     */
    private val mutableAuthEvents = MutableSharedFlow<AuthEvent>(extraBufferCapacity = EVENTS_BUFFER)
    override val authEvents: Flow<AuthEvent> = mutableAuthEvents

    private val initialization = Mutex()
    /**
     * Read and written only while holding initialization.
     */
    private var initialized = false

    /**
     * Taken only by launchWithSession; edit and activate don't use it.
     */
    private val session = Mutex()

    init {
        // Runs on Dispatchers.Default, so construction doesn't wait for the service.
        launch { initialize() }
    }

    /** Asks the service about the tokens of the accounts (once) and marks the accounts whose token it refuses. */
    private suspend fun initialize() = initialization.withLock {
        // A second caller that waited on the lock returns here without asking the service again.
        if (initialized) return@withLock
        // Expired accounts are never checked again; the list is a snapshot taken before the first
        // request.
        for (account in stored.value.accounts.filter { !it.expired }) {
            try {
                val user = server.me(account.token)
                val renewed = account.copy(email = user.email, fullName = user.name)
                // Matched by token, so an account signed in again with a new token during the
                // check is left alone.
                edit { list -> list.map { if (it.token == account.token) renewed else it } }
            } catch (e: CancellationException) {
                throw e
            } catch (e: AuthenticationRefusedException) {
                Logger.info { "The session of ${account.email} ran out" }
                // Only a 401 marks the account expired.
                edit { list -> list.map { if (it.token == account.token) it.copy(expired = true) else it } }
            } catch (e: IOException) {
                // Network failures leave the account as it is; any other exception leaves
                // initialized false, so a later initialize checks again.
                Logger.warn { "Cannot check the session of ${account.email}: $e" }
            }
        }
        initialized = true
    }

    override fun login() {
        initiateLogin(copyOnly = false)
    }

    override suspend fun initiateLogin() {
        initiateLogin(copyOnly = false)
    }

    override fun initiateLogin(copyOnly: Boolean): String {
        // start stops any browser sign-in in progress; if server.me inside signIn throws an
        // IOException, BrowserLogin's catch turns it into LoginFailed.
        val (loginUrl, _) = browserLogin.start(
            server,
            onToken = { token -> signIn(token, manual = false) },
            onFailure = { e -> mutableAuthEvents.emit(AuthEvent.LoginFailed(e.message)) },
        )
        if (!copyOnly) osIntegrationManager.openUrl(loginUrl)
        return loginUrl
    }

    override suspend fun initializeAndLogin() {
        // Waits for the check launched at construction, if still running, before starting the
        // sign-in.
        initialize()
        initiateLogin()
    }

    override fun copyLoginUrl() {
        // Reuses the address of the sign-in in progress; otherwise starts one without opening the
        // browser.
        val loginUrl = authState.value?.loginUrl ?: initiateLogin(copyOnly = true)
        osIntegrationManager.setToClipboard(loginUrl)
    }

    override fun cancelLogin() {
        browserLogin.stop()
    }

    /** Adds (or renews) the account of the access [token] and makes it the active one. */
    private suspend fun signIn(token: String, manual: Boolean) {
        // Asked first, so a refused token throws before anything is stored or activated.
        val user = server.me(token)
        val account = StoredAccount(user.id, user.email, user.name, token)
        // An existing id is replaced in place, with the new token and expired reset to false; a
        // new id is appended.
        edit { list ->
            if (list.any { it.id == account.id }) list.map { if (it.id == account.id) account else it }
            else list + account
        }
        // Runs after edit, so findActiveAccount finds the new entry.
        activate(account.id)
        mutableAuthEvents.emit(AuthEvent.LoggedIn(AuthEvent.LoginConfig(manual)))
    }

    override fun logout(account: JetBrainsAccount) {
        launch { logout(account.id) }
    }

    override suspend fun logout(id: String) {
        // Returns the list after removal; an unknown id removes nothing but still emits LoggedOut.
        val remaining = edit { list -> list.filter { it.id != id } }
        // E.g. accounts a and b with a active: logging out a activates b, and logging out the last
        // one leaves none active.
        if (settingsManager.settings.value.jba.active == id) activate(remaining.firstOrNull()?.id)
        mutableAuthEvents.emit(AuthEvent.LoggedOut(id))
    }

    override fun setActiveAccount(account: JetBrainsAccount) {
        activate(account.id)
    }

    override suspend fun switchAccount(id: String) {
        if (stored.value.accounts.any { it.id == id }) activate(id)
    }

    /** Account changes made in [block] don't overlap with those of other blocks run here. */
    override fun launchWithSession(block: suspend CoroutineScope.() -> Unit): Job =
        launch { session.withLock { block() } }

    override suspend fun tryHandleIDEToken(token: String): Boolean {
        // Blank tokens are refused without contacting the service.
        if (token.isBlank()) return false
        return try {
            // The IDE token is used as the access token itself, with no exchange, unlike the
            // troubleshooting token below.
            signIn(token.trim(), manual = true)
            // Ends any browser sign-in still waiting, since this one succeeded.
            browserLogin.stop()
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            Logger.info { "The token from the IDE was refused: ${e.message}" }
            false
        }
    }

    override fun authenticateWithTroubleshootingToken(token: String, callback: (Boolean) -> Unit) {
        launch {
            // && short-circuits, so a blank token yields false without a request and the callback
            // still runs.
            val success = token.isNotBlank() && try {
                signIn(server.exchangeTroubleshootingToken(token.trim()), manual = true)
                browserLogin.stop()
                true
            } catch (e: CancellationException) {
                throw e
            } catch (e: IOException) {
                Logger.info { "The troubleshooting token was refused: ${e.message}" }
                false
            }
            // Called from the provider's coroutine on Dispatchers.Default, not on the caller's
            // thread.
            callback(success)
        }
    }

    private fun activate(id: String?) {
        // The active id lives only in the settings; the flow is then recomputed from them.
        settingsManager.update { it.copy(jba = it.jba.copy(active = id)) }
        mutableActiveAccount.value = findActiveAccount()
    }

    /**
     * Edits serialize on the instance's monitor, so two transforms never read the same old list
     * and lose each other's change.
     */
    @Synchronized
    private fun edit(transform: (List<StoredAccount>) -> List<StoredAccount>): List<StoredAccount> {
        val accounts = transform(stored.value.accounts)
        stored.value = StoredAccounts(accounts)
        mutableAccounts.value = accounts.map { it.account }
        // Recomputed because an edit may remove the active account, leaving null, or change its
        // details.
        mutableActiveAccount.value = findActiveAccount()
        return accounts
    }

    private fun findActiveAccount(): JetBrainsAccount? {
        val id = settingsManager.settings.value.jba.active ?: return null
        return stored.value.accounts.firstOrNull { it.id == id }?.account
    }

    @Serializable
    private data class StoredAccounts(val accounts: List<StoredAccount> = emptyList())

    @Serializable
    private data class StoredAccount(
        val id: String,
        val email: String,
        val fullName: String,
        val token: String,
        val expired: Boolean = false,
    ) {
        /**
         * Drops the token, which is never published.
         */
        val account: JetBrainsAccount
            get() = JetBrainsAccount(id, email, fullName, expired)
    }

    companion object {
        const val ACCOUNTS_FILE = "accounts.json"
        private const val EVENTS_BUFFER = 16
    }
}
