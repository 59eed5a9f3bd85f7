/*
 * Marks whether the user has seen a tool yet; it is serialized by constant name.
 */
package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.Serializable

/**
 * How new a tool is to the user: [New] until the user has looked at it.
 */
@Serializable
enum class Freshness {
    New,
    Explored,
}
