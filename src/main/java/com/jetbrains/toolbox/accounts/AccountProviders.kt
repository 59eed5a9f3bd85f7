/*
 * Declares the contracts of the sign-in providers: every one exposes the sign-in in progress and a
 * way to cancel it, and the three kinds add accounts, events and their own ways to start and end a
 * sign-in.
 */
package com.jetbrains.toolbox.accounts

import com.jetbrains.tbe.config.machine.TbeMachineConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * A sign-in service.
 */
interface AccountProvider {
    /** A sign-in in progress, or null. */
    val authState: StateFlow<AuthState?>

    /** Stops the sign-in in progress. */
    fun cancelLogin()
}

/**
 * The vendor account's sign-in (in the browser, or with a token the user pastes).
 */
interface JetBrainsAccountProvider : AccountProvider, CoroutineScope {
    /**
     * In JetBrainsAccountProviderImpl this lists every stored account, expired ones included, in
     * the order they were first added.
     */
    val accounts: StateFlow<List<JetBrainsAccount>>

    /**
     * Null when no account is active or when the active id matches no stored account.
     */
    val activeAccount: StateFlow<JetBrainsAccount?>

    /** What happens to the sign-ins. */
    val authEvents: Flow<AuthEvent>

    /** Starts a sign-in in the browser. */
    fun login()

    /** Starts a sign-in in the browser and waits until it is under way. */
    suspend fun initiateLogin()

    /** Starts a sign-in and returns its URL; with [copyOnly], the browser is not opened (the user copies the URL). */
    fun initiateLogin(copyOnly: Boolean): String

    /** Prepares the provider (if it isn't yet) and starts a sign-in. */
    suspend fun initializeAndLogin()

    /** Puts the URL of the sign-in in progress on the clipboard. */
    fun copyLoginUrl()

    /**
     * Returns at once; the removal runs later in the provider's scope, unlike the suspending
     * overload.
     */
    fun logout(account: JetBrainsAccount)

    suspend fun logout(id: String)

    fun setActiveAccount(account: JetBrainsAccount)

    /**
     * In JetBrainsAccountProviderImpl an id that matches no stored account is ignored.
     */
    suspend fun switchAccount(id: String)

    /** Runs [block] in a coroutine that holds the provider's session. */
    fun launchWithSession(block: suspend CoroutineScope.() -> Unit): Job

    /** Signs in with a token from an IDE; false when the token is not valid. */
    suspend fun tryHandleIDEToken(token: String): Boolean

    /** Signs in with a troubleshooting token; [callback] receives whether it succeeded. */
    fun authenticateWithTroubleshootingToken(token: String, callback: (Boolean) -> Unit)
}

/**
 * The Space sign-in.
 */
interface SpaceAccountProvider : AccountProvider {
    /** Stops the sign-in and closes what it opened. */
    fun cancelSignIn()
}

/**
 * The sign-in to an organization's server.
 */
interface ToolboxEnterpriseAccountProvider : AccountProvider {
    /**
     * Null while nobody is signed in; signing in again replaces the account.
     */
    val activeAccount: StateFlow<ToolboxEnterpriseAccount?>

    /** Signs in to the server of [config]. */
    suspend fun initiateLogin(config: TbeMachineConfig)

    /**
     * An id other than the signed-in account's leaves everything as it is.
     */
    suspend fun logout(id: String)
}
