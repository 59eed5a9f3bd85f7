/*
 * Holds the application's own settings as one immutable, serializable tree. Every section has
 * defaults, so a stored file that lacks a section decodes to the value a new user gets. Project
 * marks change only through copies: each mark method goes through updateProject, which returns new
 * settings and leaves the receiver untouched. A project whose marks all return to their defaults
 * is removed from the map, so updating never leaves an all-default entry behind. In UISettings,
 * some defaults depend on the operating system and are evaluated whenever an instance is created.
 */
package com.jetbrains.toolbox.datamodel

import com.jetbrains.toolbox.OS
import kotlinx.serialization.Serializable

/**
 * The application's own settings. `SelfSettings()` are the settings of a new user.
 */
@Serializable
data class SelfSettings(
    val ui: UISettings = UISettings(),
    /** Start the application when the user logs in. */
    val autostart: Boolean = false,
    val update: SelfUpdateSettings = SelfUpdateSettings(),
    val statistics: StatisticsSettings = StatisticsSettings(),
    val proxy: ProxySettings = ProxySettings(),
    val internal: InternalSettings = InternalSettings(),
    val jba: JbaSettings = JbaSettings(),
    val tools: ToolsSettings = ToolsSettings(),
    /** Where tools are installed; none for the default location. */
    val install_location: String? = null,
    /** How many builds of a channel are kept; more than one keeps the previous build for a rollback. */
    val channelHistory: Int = 1,
    val shellScripts: ShellScriptsSettings = ShellScriptsSettings(),
    /** The user's marks on projects, by the project's full path. */
    val projects: Map<String, ProjectSettings> = emptyMap(),
) {
    /**
     * Returns a copy; passing false for a project that has no other mark removes its entry
     * entirely.
     */
    fun markProjectFavorite(path: String, favorite: Boolean): SelfSettings =
        updateProject(path) { it.copy(favorite = favorite) }

    /**
     * Hidden and favorite are independent flags, so a project can be both.
     */
    fun markProjectHidden(path: String, hidden: Boolean): SelfSettings =
        updateProject(path) { it.copy(hidden = hidden) }

    /**
     * The chosen tool is stored by application id and channel, not by an OpenItem key.
     */
    fun setProjectDefaultOpenItem(path: String, applicationIdAndChannel: ApplicationIdAndChannel): SelfSettings =
        updateProject(path) { it.copy(defaultOpenItem = applicationIdAndChannel) }

    /**
     * A project that is not in the map starts from ProjectSettings(), so transform always receives
     * a value; for example, marking an unknown path as favorite adds it with favorite=true.
     */
    private fun updateProject(path: String, transform: (ProjectSettings) -> ProjectSettings): SelfSettings {
        val project = transform(projects[path] ?: ProjectSettings())
        // The comparison relies on data class equality. Unmarking the only favorite of a path
        // yields all defaults, so the path is removed instead of being stored as {favorite=false}.
        return copy(projects = if (project == ProjectSettings()) projects - path else projects + (path to project))
    }
}

/**
 * Defaults are evaluated per instance. A settings file without theme or windowMode gets Light and
 * window mode on Linux, and System and the popup everywhere else.
 */
@Serializable
data class UISettings(
    val language: UILanguage = UILanguage.EN,
    /** Linux offers no system theme. */
    val theme: Theme = if (OS.isLinux()) Theme.Light else Theme.System,
    /** The shortcut that shows the window; empty for none. */
    val hotkey: String = "",
    /** Show the application as a normal window rather than a popup under the tray icon. */
    val windowMode: Boolean = OS.isLinux(),
)

/**
 * How the application updates itself.
 */
@Serializable
data class SelfUpdateSettings(
    val installAutomatically: Boolean = true,
    val filter: SelfUpdateFilter = SelfUpdateFilter(),
)

/**
 * The default QualityLevel has an empty name and order 0.
 */
@Serializable
data class SelfUpdateFilter(
    val quality: QualityLevel = QualityLevel(),
)

@Serializable
data class StatisticsSettings(
    val enabled: Boolean = false,
)

/**
 * enabled and type are stored separately, so a type other than DISABLED can be kept while enabled
 * is false; port 0 and an empty host are the unset values.
 */
@Serializable
data class ProxySettings(
    val enabled: Boolean = false,
    val type: ProxyType = ProxyType.SYSTEM,
    val host: String = "",
    /** 0 when not set. */
    val port: Int = 0,
    /** The address of the proxy auto-configuration file. */
    val configurationUrl: String = "",
    val auth: ProxyAuth = ProxyAuth(),
)

/**
 * The proxy user; the password is kept apart from the settings.
 */
@Serializable
data class ProxyAuth(
    val user: String = "",
)

/**
 * Settings for the developers of the application.
 */
@Serializable
data class InternalSettings(
    val enabled: Boolean = false,
    val graphicsApi: GraphicsApi = GraphicsApi.DEFAULT,
    val useStaging: Boolean = false,
    val showInstalledBuild: Boolean = false,
    val showManuallyInstalledBuild: Boolean = false,
    val allowKitchenSink: Boolean = false,
    val useCleanText: Boolean = false,
    /** How long a hidden window is kept for reuse. */
    val reuseWindowTimeoutMillis: Long = 60_000,
)

/**
 * The JetBrains Account settings: the id of the active account.
 */
@Serializable
data class JbaSettings(
    val active: String? = null,
)

/**
 * By default, tools are not all updated automatically, the dock restarts after an update, and the
 * custom tool settings are hidden.
 */
@Serializable
data class ToolsSettings(
    val updateAllAutomatically: Boolean = false,
    /** Restart the dock (macOS) after a tool was updated, so that it shows the new icon. */
    val restartDockWhenUpdated: Boolean = true,
    val showCustomToolSettings: Boolean = false,
)

/**
 * The shell scripts that launch tools from a terminal.
 */
@Serializable
data class ShellScriptsSettings(
    val enabled: Boolean = false,
    /** Where the scripts are put; none for the default location. */
    val location: String? = null,
    val showUtilsLocationPicker: Boolean = false,
)

/**
 * The user's marks on a project.
 */
@Serializable
data class ProjectSettings(
    val favorite: Boolean = false,
    val hidden: Boolean = false,
    /** The tool that opens the project by default; none for the project's own choice. */
    val defaultOpenItem: ApplicationIdAndChannel? = null,
)
