/*
 * Turns each page tab into a one-entry event field keyed "tab", e.g. versions gives
 * {tab=versions}.
 */
package com.jetbrains.toolbox.analytics

/**
 * The tab of a tool's or the application's page an event happened on.
 */
@Suppress("EnumEntryName")
enum class Tab : EventField {
    overview,
    versions,
    settings,
    about;

    override val eventData: EventData
        get() = EventData("tab" to name)
}
