/*
 * Gives the event field keyed "notification"; confirmUninstall yields
 * {notification=confirmUninstall}.
 */
package com.jetbrains.toolbox.analytics

/**
 * The notification or confirmation an event answers.
 */
@Suppress("EnumEntryName")
enum class Notification : EventField {
    confirmUninstall;

    override val eventData: EventData
        get() = EventData("notification" to name)
}
