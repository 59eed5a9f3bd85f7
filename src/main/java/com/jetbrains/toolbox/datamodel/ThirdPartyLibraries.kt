/*
 * Decodes a JSON list of libraries and their licenses into data objects for display.
 */
package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * A library the application is built with, as the list of third-party software shows it.
 */
@Serializable
data class ThirdPartyLibrary(
    val name: String,
    val url: String = "",
    val version: String = "",
    val license: ThirdPartyLicense,
)

@Serializable
data class ThirdPartyLicense(
    val name: String,
    val url: String = "",
)

/**
 * ignoreUnknownKeys lets entries carry extra fields without failing the parse; a missing name or
 * license still throws, because those fields have no default.
 */
private val thirdPartyJson = Json { ignoreUnknownKeys = true }

/**
 * Reads the list of third-party libraries: a JSON array of [ThirdPartyLibrary] objects.
 */
fun parseThirdPartyLibraries(text: String): List<ThirdPartyLibrary> =
    thirdPartyJson.decodeFromString(text)
