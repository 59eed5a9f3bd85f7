/*
 * Models the server's tool feed as serializable classes and adds two version helpers.
 * majorVersionOf keeps the text before the first dot, so 3.1.2 gives 3, and compareBuilds orders
 * build numbers. Optional fields have defaults, so feed entries may omit them.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import kotlinx.serialization.Serializable

/**
 * The tool feed of the server (`/tools/feed.json`): the tools and their builds, oldest build first.
 */
@Serializable
data class ToolFeed(
    val tools: List<ToolFeedTool> = emptyList(),
)

@Serializable
data class ToolFeedTool(
    val id: String,
    val name: String,
    val description: String = "",
    val builds: List<ToolFeedBuild> = emptyList(),
    /** The licence agreement the user accepts before the tool is installed; none when it needs none. */
    val license: String? = null,
    /** The tool's home page. */
    val homeUrl: String = "",
    /** The tool's web links (home page, documentation, ...). */
    val links: List<ApplicationManagerModelAdditionalLink> = emptyList(),
    /** The address the tool runs at, when it is an online tool: installing adds it without a download. */
    val online: String? = null,
    /** The IDE platform build the tool is built on; none for other tools. */
    val intelliJPlatform: String? = null,
)

@Serializable
data class ToolFeedBuild(
    val version: String,
    val build: String,
    /** The release notes (HTML). */
    val whatsNew: String = "",
    /** The path of the build's archive on the server. */
    val download: String,
    val size: Long = 0,
)

/** The major version (release line) of [version]: its first part. */
internal fun majorVersionOf(version: String): String = version.substringBefore('.')

/**
 * Compares two build numbers part by part (`121.3` > `111.15` > `111.5`); parts that are not numbers compare as text.
 */
internal fun compareBuilds(first: String, second: String): Int {
    /**
     * Both dots and hyphens separate parts, so 111.5-2 splits into 111, 5 and 2.
     */
    val firstParts = first.split('.', '-')
    val secondParts = second.split('.', '-')
    for (index in 0 until maxOf(firstParts.size, secondParts.size)) {
        // When all shared parts are equal, the string whose parts run out first is the smaller
        // one, so 111 compares below 111.5.
        val a = firstParts.getOrNull(index) ?: return -1
        val b = secondParts.getOrNull(index) ?: return 1
        val aNumber = a.toLongOrNull()
        val bNumber = b.toLongOrNull()
        // Two numeric parts compare by value, so 15 beats 5. If either part is not a number, both
        // compare as plain text, so SNAPSHOT ranks above 5 because letters sort after digits.
        val result = if (aNumber != null && bNumber != null) aNumber.compareTo(bNumber) else a.compareTo(b)
        if (result != 0) return result
    }
    return 0
}
