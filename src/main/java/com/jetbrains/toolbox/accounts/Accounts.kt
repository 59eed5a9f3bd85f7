/*
 * Plain values the providers publish: the signed-in accounts, the address of a sign-in in progress
 * and what happened to sign-ins.
 */
package com.jetbrains.toolbox.accounts

/**
 * A signed-in account of the vendor's account service.
 */
data class JetBrainsAccount(
    val id: String,
    val email: String,
    val fullName: String,
    /** The session ran out; the user must sign in again. */
    val expired: Boolean = false,
)

/**
 * A signed-in account of an organization's server.
 */
data class ToolboxEnterpriseAccount(
    val id: String,
    val fullName: String,
    val email: String? = null,
)

/**
 * A sign-in in progress: [loginUrl] is the page the user signs in on.
 */
data class AuthState(val loginUrl: String)

/**
 * What happened to a sign-in.
 */
sealed class AuthEvent {
    /** How the sign-in was started: [manual] when the user pasted a token rather than finishing it in the browser. */
    data class LoginConfig(val manual: Boolean)

    /**
     * LoginConfig itself is not an AuthEvent; it only travels inside LoggedIn, which carries no
     * account id.
     */
    data class LoggedIn(val config: LoginConfig) : AuthEvent()

    data class LoggedOut(val id: String) : AuthEvent()

    /**
     * message is the failing exception's message and may be null.
     */
    data class LoginFailed(val message: String?) : AuthEvent()
}
