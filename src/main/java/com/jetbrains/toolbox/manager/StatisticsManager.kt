/*
 * Declares the calls the UI makes to record usage events. They cover a generic event by counter
 * and fields, what's-new actions keyed by either a feed item or a version string, and shortcuts
 * for account, launch and service sign-in events. Recording calls return at once, while sending
 * (forcedDumpJBAnalytics) and opening the log suspend.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.analytics.Counter
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventField
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.ServiceInstance

/**
 * Usage statistics: records events (when the user allows it) and sends them.
 */
interface StatisticsManager {
    /** Records an event of the group [counter] with the fields of [map] (one field, or several joined with `+`). */
    fun event(counter: Counter, map: EventField)

    /** Records an action on the what's-new page of the tool build [versionId]. */
    fun whatsNew(
        action: EventAction,
        screen: EventGenerator,
        versionId: ApplicationManagerModelRemoteFeedItem,
        source: EventSource? = null,
    )

    /** Records an action on the what's-new page of the application's version [versionId]. */
    fun whatsNew(action: EventAction, screen: EventGenerator, versionId: String, source: EventSource? = null)

    /** Records that the tool of the feed item [feedItemId] was launched from its button. */
    fun fireLaunchButtonClicked(feedItemId: String)

    /** Sends the recorded events now. */
    suspend fun forcedDumpJBAnalytics()

    /** Shows the log of the recorded events. */
    suspend fun openEventLog()

    fun logLoginRequested()

    fun logLogout()

    fun logTroubleshootRequested()

    suspend fun serviceOpened(instance: ServiceInstance, trigger: EventGenerator)

    /**
     * Paired with spaceSignInFinished; both take the control that triggered the sign-in.
     */
    fun spaceSignInStarted(trigger: EventGenerator)

    fun spaceSignInFinished(trigger: EventGenerator)
}
