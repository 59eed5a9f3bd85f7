/*
 * Lists the proxy modes the settings can hold; each is stored by its constant name.
 */
package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.Serializable

@Serializable
enum class ProxyType {
    /** Use the proxy settings of the operating system. */
    SYSTEM,
    /** Use a proxy auto-configuration file. */
    AUTOMATIC,
    HTTP,
    SOCKS,
    DISABLED,
}
