/*
 * Lists the actions a statistics event can record; each constant becomes a single "action" field
 * whose value is the constant's name.
 */
package com.jetbrains.toolbox.analytics

/**
 * The constants are used verbatim as event values, so renaming one changes what is recorded.
 */
@Suppress("EnumEntryName")
enum class EventAction : EventField {
    open,
    close,
    install,
    update,
    updateAll,
    uninstall,
    launch,
    login,
    logout,
    register,
    switch,
    troubleshoot,
    expandSection,
    changeLanguage,
    delete,
    remove,
    add,
    show,
    showLogs,
    showInstalledPlugins,
    log,
    skip,
    ok,
    cancel,
    action,
    openInstalledToolApplicationProtocolHandlerDocumentation;

    override val eventData: EventData
        get() = EventData("action" to name)
}
