package com.jetbrains.toolbox.manager

import kotlinx.serialization.Serializable

/**
 * A repository of a service instance and the address it is cloned from.
 */
@Serializable
data class ServiceRepository(
    val name: String,
    val cloneUrl: String,
)
