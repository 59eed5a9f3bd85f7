package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.Serializable

/**
 * Identifies an installed tool: its application type and its channel.
 */
@Serializable
data class ApplicationIdAndChannel(
    val applicationId: String,
    val channelId: String,
)
