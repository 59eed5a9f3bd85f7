/*
 * Gives the event field keyed "type"; installed yields {type=installed}.
 */
package com.jetbrains.toolbox.analytics

/**
 * The kind of tool an event is about.
 */
@Suppress("EnumEntryName")
enum class EventType : EventField {
    installed;

    override val eventData: EventData
        get() = EventData("type" to name)
}
