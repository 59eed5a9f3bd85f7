// Stand-in for outside code: the enterprise server's machine configuration model, which no public registry serves.
// Only the members this program reads are here.
package com.jetbrains.tbe.config.machine

import java.security.cert.X509Certificate

/**
 * The configuration an organization's server hands to the machines it manages.
 */
data class TbeMachineConfig(
    /** The organization's name, shown to the user. */
    val companyName: String,
    /** The organization's logo as a `data:` URL, if any. */
    val companyLogoUrl: String? = null,
    /** The URL of the organization's server. */
    val tbeServerUrl: String,
    /** Certificates to trust when talking to the organization's server. */
    val httpsTrustStore: List<X509Certificate> = emptyList(),
)
