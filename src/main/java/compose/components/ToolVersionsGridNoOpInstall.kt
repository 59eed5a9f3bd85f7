package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.RemoteFeedItem

// No-op default handler for a selected version in the versions grid.
internal val ToolVersionsGridNoOpInstall = fun(item: RemoteFeedItem, generator: EventGenerator) {}
