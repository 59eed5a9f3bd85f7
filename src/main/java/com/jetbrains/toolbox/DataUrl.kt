/*
 * Parses a data URL into its media type, an encoding flag and the payload text, and decodes that
 * payload to bytes only when asked, as Base64 or as percent-encoded UTF-8.
 */
package com.jetbrains.toolbox

import java.net.URLDecoder
import java.util.Base64

/**
 * A `data:` URL (RFC 2397): `data:[<media type>][;base64],<data>`.
 */
class DataUrl private constructor(
    val mediaType: String,
    private val isBase64: Boolean,
    private val data: String,
) {
    /** The bytes the URL carries. */
    fun rawData(): ByteArray =
        if (isBase64) Base64.getMimeDecoder().decode(data)
        else URLDecoder.decode(data.replace("+", "%2B"), Charsets.UTF_8).toByteArray(Charsets.UTF_8)

    companion object {
        private const val SCHEME = "data:"
        private const val DEFAULT_MEDIA_TYPE = "text/plain"

        /** Parses [value]; null when it is no data URL. */
        fun fromString(value: String): DataUrl? {
            if (!value.startsWith(SCHEME, ignoreCase = true)) return null
            // The first comma ends the header, so any comma after it stays part of the payload.
            val comma = value.indexOf(',')
            if (comma < 0) return null
            val parameters = value.substring(SCHEME.length, comma).split(';')
            // Only parameters after the media type are checked: data:;base64,QQ== splits into ""
            // and "base64", so it is Base64 with media type text/plain.
            val isBase64 = parameters.drop(1).any { it.equals("base64", ignoreCase = true) }
            val mediaType = parameters.first().trim().lowercase().ifEmpty { DEFAULT_MEDIA_TYPE }
            return DataUrl(mediaType, isBase64, value.substring(comma + 1))
        }
    }
}
