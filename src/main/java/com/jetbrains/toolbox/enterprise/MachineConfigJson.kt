/*
 * Converts between TbeMachineConfig and the JSON form used both on the wire and on disk. toConfig
 * parses every certificate string into an X509Certificate and throws if any of them fails, which
 * fails the whole conversion. The of function writes certificates back as single-line Base64 DER,
 * so a stored configuration always comes back through the Base64 branch of parseCertificate.
 */
package com.jetbrains.toolbox.enterprise

import com.jetbrains.tbe.config.machine.TbeMachineConfig
import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Base64
import kotlinx.serialization.Serializable

/**
 * A [TbeMachineConfig] as JSON: the form an organization's server sends it in and the form it is kept in.
 * [certificates] are PEM texts or Base64 DER.
 */
@Serializable
internal data class MachineConfigJson(
    val companyName: String,
    val logoDataUrl: String? = null,
    val serverUrl: String,
    val certificates: List<String> = emptyList(),
) {
    fun toConfig(): TbeMachineConfig = TbeMachineConfig(
        companyName = companyName,
        companyLogoUrl = logoDataUrl,
        tbeServerUrl = serverUrl,
        httpsTrustStore = certificates.map { parseCertificate(it) },
    )

    companion object {
        fun of(config: TbeMachineConfig) = MachineConfigJson(
            companyName = config.companyName,
            logoDataUrl = config.companyLogoUrl,
            serverUrl = config.tbeServerUrl,
            certificates = config.httpsTrustStore.map { Base64.getEncoder().encodeToString(it.encoded) },
        )

        private fun parseCertificate(text: String): X509Certificate {
            // Text containing the PEM header is passed through as bytes because the X.509 factory
            // reads PEM itself. Anything else goes to the MIME decoder, which skips line breaks in
            // wrapped Base64.
            val bytes = if (PEM_BEGIN in text) text.toByteArray() else Base64.getMimeDecoder().decode(text)
            val factory = CertificateFactory.getInstance("X.509")
            // Throws when the bytes are not a certificate; callers catch this at the level of the
            // whole configuration.
            return factory.generateCertificate(ByteArrayInputStream(bytes)) as X509Certificate
        }

        private const val PEM_BEGIN = "-----BEGIN"
    }
}
