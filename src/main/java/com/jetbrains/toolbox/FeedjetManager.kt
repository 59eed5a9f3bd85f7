/*
 * Declares the install proposals the window listens to and the install step it calls back.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem

/**
 * Proposes tools to install (e.g. one requested by a link) and installs them.
 */
interface FeedjetManager {
    /** Fired with an item the user is asked to install. */
    val proposeInstallItem: Signal<RemoteFeedItem>

    suspend fun installFeedjet(item: RemoteFeedItem)
}
