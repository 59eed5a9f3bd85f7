package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.Serializable

/**
 * The user's settings of an installed tool (one channel of it).
 */
@Serializable
data class ChannelSettings(
    val filter: ChannelFilter = ChannelFilter(),
    val runAtStartEnabled: Boolean = false,
    var runAsAdmin: Boolean = false,
    val installedViaLink: Boolean = false,
    val installAutomatically: Boolean = false,
    val customName: String? = null,
    val shellScript: String? = null,
)

/**
 * Which updates a channel receives: builds of [appQuality] and, when [majorVersion] is set, of that major version only.
 */
@Serializable
data class ChannelFilter(
    /** The [QualityLevel.name] of the builds to update to; none for the default. */
    val appQuality: String? = null,
    val majorVersion: MajorVersion? = null,
)
