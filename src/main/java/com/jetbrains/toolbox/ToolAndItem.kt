package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import kotlinx.coroutines.CompletableDeferred

/**
 * A tool (its application type) and the feed item whose licence agreement the user is asked to accept;
 * [answer] completes with the user's decision.
 */
data class ToolAndItem(
    val tool: String,
    val item: RemoteFeedItem,
    val answer: CompletableDeferred<Boolean> = CompletableDeferred(),
)
