/*
 * Gathers the sign-in providers in one list, and the extension properties below pick each kind out
 * by its type.
 */
package com.jetbrains.toolbox.accounts

import kotlinx.coroutines.CoroutineScope

/**
 * Holds the sign-in providers: the vendor account ([jba]), Space ([space]) and the organization's server
 * ([enterprise]).
 */
interface AccountManager : CoroutineScope {
    val providers: List<AccountProvider>
}

/** The vendor account's sign-in. */
val AccountManager.jba: JetBrainsAccountProvider
    get() = providers.filterIsInstance<JetBrainsAccountProvider>().first()

/** The Space sign-in. */
val AccountManager.space: SpaceAccountProvider
    get() = providers.filterIsInstance<SpaceAccountProvider>().first()

/** The sign-in to the organization's server. */
val AccountManager.enterprise: ToolboxEnterpriseAccountProvider
    get() = providers.filterIsInstance<ToolboxEnterpriseAccountProvider>().first()
