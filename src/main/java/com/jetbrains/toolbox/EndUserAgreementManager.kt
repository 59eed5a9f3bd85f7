package com.jetbrains.toolbox

/**
 * The end user agreement: its text and whether the user accepted it.
 */
interface EndUserAgreementManager {
    /** Whether the user accepted the agreement; kept. */
    var accepted: Boolean

    /** The agreement, as Markdown. */
    val licenseText: String

    /** The agreement, as HTML. */
    val euaText: String
}
