/*
 * Value-equal record of a tool's name, application type and channel; remove defaults to false,
 * generator to mouse.
 */
package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator

data class ToolUninstallInfo(
    val name: String,
    val applicationType: String,
    val channelId: String,
    val remove: Boolean = false,
    val eventGenerator: EventGenerator = EventGenerator.mouse
)
