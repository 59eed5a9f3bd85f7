/*
 * Describes an installed tool as the UI sees it: the build taken from the feed, its channel, its
 * paths, its per-tool settings and its update filter. All of this is immutable data except the var
 * fields of IntelliJModel. Some defaults are derived from other parameters at construction: name
 * follows feedItem.name and displayPath follows fullPath unless they are given. Because copy
 * reuses the current values, replacing feedItem through copy does not refresh name. The eventData
 * getter joins the tool's application type and build into statistics fields such as {tool=...,
 * build=...}. logsDirectory maps an empty logsPath to null, so callers must handle a tool that has
 * no logs directory.
 */
package com.jetbrains.toolbox.datamodel

import com.jetbrains.toolbox.ActionProgress
import com.jetbrains.toolbox.analytics.EventData
import java.io.File

/**
 * An installed tool.
 */
data class ApplicationManagerModelLocalEntryModel(
    /** The installed build. */
    val feedItem: ApplicationManagerModelRemoteFeedItem,
    val channelId: String,
    /** The name shown for the tool: its custom name or the feed's. */
    val name: String = feedItem.name,
    /** Installed by hand and found on the machine. */
    val isDetected: Boolean = false,
    val isInstalled: Boolean = true,
    val settings: ChannelSettings? = null,
    val settingsModel: SettingsModel = SettingsModel(),
    /** The heap sizes offered for the tool. */
    val xmxPresets: List<String> = emptyList(),
    /** The build the tool would update to, if any. */
    val defaultUpdate: RemoteFeedItem? = null,
    /** The running action on the tool, if any. */
    val progress: ActionProgress? = null,
    val filter: ToolFilter = ToolFilter(),
    /** The installation directory. */
    val fullPath: String = "",
    /** [fullPath] shortened for display. */
    val displayPath: String = fullPath,
    /** Where the application installs tools. */
    val path: String = "",
    val displayLocation: Boolean = false,
    val pluginsPath: String = "",
    val logsPath: String = "",
    val learnMoreAboutAppImagesLink: String = "",
) {
    /** The statistics fields that identify the tool. */
    val eventData: EventData
        get() = EventData.Tool(feedItem.applicationType) + EventData.Build(feedItem.build)
}

/** The tool's logs directory, none when the tool has no known one. */
val ApplicationManagerModelLocalEntryModel.logsDirectory: File?
    get() = if (logsPath.isEmpty()) null else File(logsPath)

/**
 * The settings of a tool that live in the tool's own configuration.
 */
data class SettingsModel(
    /** The settings of a tool on the IntelliJ platform; none for other tools. */
    val intellij: IntelliJModel? = null,
    /** The default data (configuration) location of the tool. */
    val dataLocation: String = "",
    val shellScripts: ShellScriptsModel? = null,
)

/**
 * The JVM and data settings of a tool on the IntelliJ platform.
 */
data class IntelliJModel(
    /** The maximum heap size set by the user; none for the default. */
    val xmx: String? = null,
    var defaultXmx: String = "",
    var dataLocation: String = "",
)

/**
 * Carries the tool's default shell script name; it sits under SettingsModel.shellScripts, which
 * stays null unless it is set.
 */
data class ShellScriptsModel(
    val shellScriptDefaultName: String = "",
)

/**
 * The update choices of a tool: the quality levels and whether to stay on the major version.
 */
data class ToolFilter(
    val quality: QualityFilter = QualityFilter(),
    val majorVersion: MajorVersionFilter = MajorVersionFilter(),
)

/**
 * Each entry marks with selected whether it is the current choice; nothing here enforces that
 * exactly one entry is selected.
 */
data class QualityFilter(
    val levels: List<QualityLevelItem> = emptyList(),
)

/**
 * A quality level offered for a tool; [appQuality] is the value stored in [ChannelFilter.appQuality].
 */
data class QualityLevelItem(
    val item: QualityLevel,
    val selected: Boolean = false,
) {
    // Derived from the level's name, so finding the stored level again requires an exact match on
    // the name.
    val appQuality: String
        get() = item.name
}

/**
 * selected is false by default, so a new filter allows any major version.
 */
data class MajorVersionFilter(
    val selected: Boolean = false,
)
