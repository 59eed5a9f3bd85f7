/*
 * Turns each input kind into a one-entry event field keyed "generator", e.g. mouse gives
 * {generator=mouse}.
 */
package com.jetbrains.toolbox.analytics

/**
 * What the user used to trigger an event.
 */
@Suppress("EnumEntryName")
enum class EventGenerator : EventField {
    mouse,
    keyboard,
    hotkey,
    userInput;

    override val eventData: EventData
        get() = EventData("generator" to name)
}
