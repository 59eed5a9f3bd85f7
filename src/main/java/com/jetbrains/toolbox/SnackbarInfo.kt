/*
 * Builds the snackbar messages. Each factory packs a localized title and body, and optionally two
 * button labels, into single strings with Strings.join, and Strings.split separates them again.
 * The duration sets how long the message stays, and notificationType, when present, is attached to
 * the statistics of the user's answer.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.i18n.i18n
import com.jetbrains.toolbox.i18n.tra

enum class InAppNotificationDuration {
    Short,
    Long,
    Indefinite,
}

/**
 * A message for the snackbar. [legacyMessage] holds the title and the body, [legacyActionLabel] the action and the
 * dismiss label, each pair joined by [Strings.join].
 */
data class SnackbarInfo(
    val legacyMessage: String,
    val legacyActionLabel: String? = null,
    val duration: InAppNotificationDuration = InAppNotificationDuration.Short,
    /** Sent with the statistics of the user's answer. */
    val notificationType: EventData? = null,
) {
    companion object {
        /**
         * The labels offer to disable the proxy or to edit the settings, and the Indefinite
         * duration keeps the message up until the user answers it.
         */
        fun editProxySettings(proxyUrl: String) = SnackbarInfo(
            Strings.join(
                i18n.tr("Proxy connection failed"),
                i18n.tra("Could not connect through the proxy {proxy}.", "proxy" to proxyUrl),
            ),
            Strings.join(i18n.tr("Disable proxy"), i18n.tr("Edit settings")),
            InAppNotificationDuration.Indefinite,
            EventData("notification" to "editProxySettings"),
        )

        fun statisticsWasSent() = SnackbarInfo(
            Strings.join(i18n.tr("Statistics"), i18n.tr("The statistics were sent.")),
        )

        fun toolLogsNotFound(toolName: String) = SnackbarInfo(
            Strings.join(
                i18n.tr("Logs not found"),
                i18n.tra("No log files of {tool} were found.", "tool" to toolName),
            ),
            duration = InAppNotificationDuration.Long,
        )
    }
}

/**
 * Two strings packed into one (a snackbar's title and body, or its two button labels).
 */
object Strings {
    private const val SEPARATOR = '\n'

    data class Pair(val string1: String?, val string2: String?)

    fun join(string1: String, string2: String): String = string1 + SEPARATOR + string2

    /**
     * Splits at the first newline only, so a body that contains newlines stays whole in string2.
     * Text without a newline becomes string1 alone, and an empty text yields two nulls.
     */
    fun split(message: String): Pair {
        val index = message.indexOf(SEPARATOR)
        return if (index < 0) Pair(message.ifEmpty { null }, null)
        else Pair(message.substring(0, index), message.substring(index + 1))
    }
}
