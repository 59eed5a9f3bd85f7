/*
 * Holds a build as the feed delivers it, with every field defaulted so that a sparse JSON object
 * still decodes. ApplicationManagerModelRemoteFeedItem.fromFeedItem converts it and drops
 * downloadSize.
 */
package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.Serializable

/**
 * A build of a tool as the feed describes it.
 */
@Serializable
data class RemoteFeedItem(
    val applicationType: String = "",
    val name: String = "",
    val version: String = "",
    val build: String = "",
    val iconUrl: String = "",
    /** Size of the download in bytes. */
    val downloadSize: Long = 0,
    val whatsNew: WhatsNew? = null,
) {
    /**
     * Uses the same format as the application manager's item, e.g. "Tool 1.2 (123.4)".
     */
    val presentableFullNameAndVersionAndBuild: String
        get() = "$name $version ($build)"
}

/**
 * The release notes of a build.
 */
@Serializable
data class WhatsNew(
    val fullHtml: String? = null,
    val link: WhatsNewLink? = null,
)

@Serializable
data class WhatsNewLink(
    val text: String,
    val url: String,
)
