/*
 * Models the project list entries shown for installed tools; the entries are serializable. An
 * entry holds the project, the tools that can open it and which of those tools is the default.
 * When no default key is given, the key of the first open item is used, and an entry with no open
 * items gets an empty key. openingKey starts out equal to key.
 */
package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.Serializable

/**
 * A recent project of the installed tools, with the tools that can open it.
 */
@Serializable
data class ApplicationManagerModelProjectEntry(
    /** Identifies the entry in the list. */
    val key: String,
    val project: ProjectEntry,
    val openItems: List<OpenItem> = emptyList(),
    /** The [OpenItem.key] of the tool that opens the project by default. */
    val defaultOpenItemKey: String = openItems.firstOrNull()?.key ?: "",
    /** The repository address of a remote project, e.g. `owner/repository`. */
    val url: String = "",
    /** Changes whenever the project is opened, so that the state of an opening restarts. */
    val openingKey: String = key,
)

/**
 * displayPath and darkIconUrl default to fullPath and lightIconUrl, so a project that has only one
 * icon shows it in both themes.
 */
@Serializable
data class ProjectEntry(
    val name: String,
    val fullPath: String,
    /** [fullPath] shortened for display. */
    val displayPath: String = fullPath,
    val lightIconUrl: String = "",
    val darkIconUrl: String = lightIconUrl,
    val favorite: Boolean = false,
    val type: ProjectType = ProjectType.Local,
    val vcsInfo: List<VcsInfo> = emptyList(),
)

@Serializable
enum class ProjectType {
    /** A project on this machine. */
    Local,
    /** A project in a remote repository. */
    Remote,
}

/**
 * A version control root of a project and where its repository is hosted.
 */
@Serializable
data class VcsInfo(
    val repoProvider: RepoProvider? = null,
)

/**
 * Where a repository is hosted: the kind of host and its domain.
 */
@Serializable
data class RepoProvider(
    val type: RepoType,
    val domain: String,
)

@Serializable
enum class RepoType {
    Space,
    /** Any other repository host. */
    Other,
}

/**
 * A tool (one channel of it) that can open a project.
 */
@Serializable
data class OpenItem(
    val key: String,
    val title: String,
    val iconUrl: String = "",
    val applicationType: String,
    val channelId: String,
)
