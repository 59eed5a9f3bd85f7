/*
 * Turns each place in the UI into a one-entry event field keyed "source" with the constant's name,
 * e.g. toolTab gives {source=toolTab}.
 */
package com.jetbrains.toolbox.analytics

/**
 * Where in the UI an event was triggered.
 */
@Suppress("EnumEntryName")
enum class EventSource : EventField {
    header,
    serviceOverview,
    serviceTab,
    toolOverview,
    toolSettings,
    toolTab,
    toolVersions,
    toolboxSettings;

    override val eventData: EventData
        get() = EventData("source" to name)
}
