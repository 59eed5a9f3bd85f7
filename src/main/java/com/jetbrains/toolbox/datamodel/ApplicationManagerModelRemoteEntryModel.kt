package com.jetbrains.toolbox.datamodel

/**
 * A tool the feed offers.
 */
data class ApplicationManagerModelRemoteEntryModel(
    val feedItem: ApplicationManagerModelRemoteFeedItem,
    /** Whether the tool runs online rather than being installed. */
    val isOnline: Boolean = false,
    /** The builds of this tool that are installed. */
    val installedBuilds: Collection<String> = emptyList(),
)
