package com.jetbrains.toolbox.analytics

/**
 * The menu item a user selected.
 */
object SelectedItem {
    /** The event field of the selected menu command, none for an empty command. */
    fun mapValueToEventData(value: String): EventData? =
        if (value.isEmpty()) null else EventData("selectedItem" to value)
}
