/*
 * Turns each settings section into a one-entry event field keyed "section", e.g. proxy gives
 * {section=proxy}.
 */
package com.jetbrains.toolbox.analytics

/**
 * A section of the settings.
 */
@Suppress("EnumEntryName")
enum class EventSection : EventField {
    configuration,
    internal,
    proxy,
    tools;

    override val eventData: EventData
        get() = EventData("section" to name)
}
