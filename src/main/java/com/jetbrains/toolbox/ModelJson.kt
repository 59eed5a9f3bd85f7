/*
 * Holds one immutable view of installed and offered tools and looks up the installed entry that
 * matches a feed entry. Every list defaults to empty, so a missing part reads as no tools.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel

/**
 * A snapshot of the application manager's model: the installed tools and the tools of the feed.
 */
data class ModelJson(
    /** Tools installed by the application. */
    val local: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    /** Tools installed through a link. */
    val auto: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    /** Tools installed by hand and detected on the machine. */
    val manual: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    /** The builds that the feed offers, each tool's newest first. */
    val remote: List<ApplicationManagerModelRemoteEntryModel> = emptyList(),
    /** A description of conflicting configurations, shown until the user applies one. */
    val conflictDescription: String? = null,
    /** A warning about a link that was opened through an unsafe protocol. */
    val unsafeProtocolMessage: String? = null,
) {
    /**
     * The installed tool of the same application as [remote]; of the given [build] when one is given.
     */
    fun matchLocalEntry(
        remote: ApplicationManagerModelRemoteEntryModel,
        build: String? = null,
    ): ApplicationManagerModelLocalEntryModel? =
        (local + auto).firstOrNull {
            // Searches local before auto and never manual, taking the first hit; a null build
            // matches any build. With local holding type X build 1 and auto holding X build 2, no
            // build gives the local entry, and build 2 gives the auto one.
            it.feedItem.applicationType == remote.feedItem.applicationType &&
                (build == null || it.feedItem.build == build)
        }
}
