/*
 * Keeps the acceptance in a JSON-backed state flow that is read once at construction and rewritten
 * on every set. Each agreement text is read from the classpath the first time it is asked for.
 */
package com.jetbrains.toolbox

import java.nio.file.Path
import kotlinx.serialization.Serializable
import org.tinylog.kotlin.Logger

/**
 * The end user agreement: its texts are resources shipped with the application, its acceptance is kept in
 * [AGREEMENT_FILE] in [dataDirectory].
 */
class EndUserAgreementManagerImpl(
    dataDirectory: Path = StandardPaths.appLocalDataPath,
) : EndUserAgreementManager {
    private val state =
        PersistentStateFlow(dataDirectory.resolve(AGREEMENT_FILE), AgreementState.serializer()) { AgreementState() }

    override var accepted: Boolean
        get() = state.value.accepted
        set(value) {
            // Replaces the whole state, which also writes the file before the setter returns; with
            // no file yet, the getter reports false.
            state.value = AgreementState(value)
        }

    override val licenseText: String by lazy { readResource(LICENSE_RESOURCE) }

    override val euaText: String by lazy { readResource(EUA_RESOURCE) }

    private fun readResource(name: String): String {
        val stream = EndUserAgreementManagerImpl::class.java.classLoader.getResourceAsStream(name)
        if (stream == null) {
            Logger.error { "The agreement resource $name is missing" }
            // The empty text is kept by lazy, so a missing resource is not looked up again.
            return ""
        }
        return stream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    @Serializable
    private data class AgreementState(val accepted: Boolean = false)

    companion object {
        const val AGREEMENT_FILE = "agreement.json"

        /** The agreement as Markdown. */
        const val LICENSE_RESOURCE = "agreement/eua.md"

        /** The agreement as HTML. */
        const val EUA_RESOURCE = "agreement/eua.html"
    }
}
