package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.Serializable

/**
 * A quality level of builds (release, EAP, ...); a higher [order] means less stable builds.
 */
@Serializable
data class QualityLevel(
    val name: String = "",
    val nameTranslated: String? = null,
    val description: String = "",
    val order: Int = 0,
)
