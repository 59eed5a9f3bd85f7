/*
 * Runs one browser sign-in per signIn call against an organization address and turns the
 * coroutine's outcome into a deferred token.
 */
package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.OSIntegrationManager
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.StateFlow

/**
 * The sign-in to a Space organization in the browser; [authState] shows the sign-in in progress.
 */
class SpaceAccountProviderImpl(
    private val osIntegrationManager: OSIntegrationManager,
) : SpaceAccountProvider, CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    private val browserLogin = BrowserLogin(this)
    override val authState: StateFlow<AuthState?> = browserLogin.state

    /**
     * Signs in to the organization at [address] in the browser and returns the access token; null when the sign-in was
     * canceled. Fails when the organization refuses the sign-in.
     */
    suspend fun signIn(address: String): String? {
        val token = CompletableDeferred<String?>()
        val (loginUrl, job) = browserLogin.start(
            AccountServer(address),
            onToken = { token.complete(it) },
            onFailure = { token.completeExceptionally(it) },
        )
        // Runs however the coroutine ends; complete does nothing once a token or failure is set,
        // so null comes from a coroutine that ended without one, e.g. canceled by stop or a newer
        // start.
        job.invokeOnCompletion { token.complete(null) }
        osIntegrationManager.openUrl(loginUrl)
        return token.await()
    }

    override fun cancelLogin() {
        browserLogin.stop()
    }

    /**
     * Same as cancelLogin: both stop the browser sign-in.
     */
    override fun cancelSignIn() {
        browserLogin.stop()
    }
}
