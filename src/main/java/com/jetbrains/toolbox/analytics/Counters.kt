/*
 * Lists the groups that statistics events are counted under: action groups in Counters.UI and
 * state groups in States.UI, all sharing the Counter interface.
 */
package com.jetbrains.toolbox.analytics

/**
 * A group of statistics events.
 */
interface Counter {
    /**
     * Enum constants fulfil this with their built-in name, so a group's name is spelled exactly
     * like its constant.
     */
    val name: String
}

object Counters {
    enum class UI : Counter {
        AvailableTools,
        JetBrainsAccount,
        LeftoverIDEDirectories,
        Notifications,
        OnlineToolsPopup,
        Projects,
        SelfSettings,
        SelfTabs,
        Services,
        ServicesActions,
        ServicesOpenWebsite,
        ThirdPartySoftware,
        ToolSettings,
        Tools,
        ToolsOpenWebsite,
        VMOptions,
    }
}

/**
 * Groups of events that record a state rather than an action.
 */
object States {
    enum class UI : Counter {
        Tabs,
    }
}
