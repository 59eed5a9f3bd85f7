/*
 * Holds a tool build in the application manager's own shape. It is serializable and every field
 * has a default, so a JSON object that lacks some fields still decodes. displayVersion defaults to
 * version when it is not set. fromFeedItem builds one from a RemoteFeedItem by copying only a
 * subset of its fields.
 */
package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.Serializable

/**
 * A build of a tool as the application manager presents it.
 */
@Serializable
data class ApplicationManagerModelRemoteFeedItem(
    val id: String = "",
    val applicationType: String = "",
    val name: String = "",
    val version: String = "",
    val build: String = "",
    val displayVersion: String = version,
    val description: String = "",
    val iconUrl: String = "",
    val homeUrl: String = "",
    /** The feed the item comes from. */
    val sourceUuid: String = "",
    /** Whether the user has launched the tool. */
    val launched: Boolean = false,
    /** Suggested by the operating system rather than installed by the application. */
    val isSystemSuggestion: Boolean = false,
    val tags: List<String> = emptyList(),
    val majorVersion: MajorVersion = MajorVersion(),
    /** The IntelliJ platform build the tool is based on, none for other tools. */
    val intelliJPlatform: String? = null,
    val whatsNew: WhatsNew? = null,
    val productOverview: ProductOverview? = null,
) {
    /**
     * Joins the two with one space, e.g. name "Tool" and version "1.2" give "Tool 1.2"; an empty
     * version leaves a trailing space.
     */
    val nameAndVersion: String
        get() = "$name $version"

    /**
     * Adds the build in parentheses, e.g. "Tool 1.2 (123.4)"; RemoteFeedItem formats the same
     * text, so both kinds of item read alike.
     */
    val presentableFullNameAndVersionAndBuild: String
        get() = "$name $version ($build)"

    companion object {
        /**
         * Copies the type, name, version, build, icon and release notes, and drops downloadSize.
         * id, description and the links stay empty, launched and isSystemSuggestion stay false,
         * and displayVersion is computed from the copied version.
         */
        fun fromFeedItem(item: RemoteFeedItem) = ApplicationManagerModelRemoteFeedItem(
            applicationType = item.applicationType,
            name = item.name,
            version = item.version,
            build = item.build,
            iconUrl = item.iconUrl,
            whatsNew = item.whatsNew,
        )
    }
}

/**
 * The major version (release line) of a build.
 */
@Serializable
data class MajorVersion(val name: String = "")

/**
 * The description of a tool and its links.
 */
@Serializable
data class ProductOverview(
    val htmlDescription: String = "",
    val additionalLinks: List<ApplicationManagerModelAdditionalLink> = emptyList(),
)

/**
 * A link about a tool or service; [type] tells what it points to (homepage, documentation, ...).
 */
@Serializable
data class ApplicationManagerModelAdditionalLink(
    val type: String,
    val name: String,
    val link: String,
)
