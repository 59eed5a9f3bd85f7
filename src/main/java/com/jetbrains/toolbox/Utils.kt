package com.jetbrains.toolbox

import com.jetbrains.toolbox.manager.StatisticsManager
import java.util.Locale
import kotlin.math.abs
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger

private val fileSizeUnits = arrayOf("B", "KB", "MB", "GB", "TB", "PB", "EB")

/**
 * [bytes] in the largest unit (of 1024) that keeps the number at least 1, with [decimals] decimals,
 * e.g. `1.5 GB`. Plain bytes are shown without decimals.
 */
fun humanFileSize(bytes: Long, decimals: Int = 0): String {
    var value = abs(bytes.toDouble())
    var unit = 0
    while (value >= 1024 && unit < fileSizeUnits.lastIndex) {
        value /= 1024
        unit++
    }
    val sign = if (bytes < 0) "-" else ""
    val number = if (unit == 0) value.toLong().toString() else String.format(Locale.ROOT, "%.${decimals}f", value)
    return "$sign$number ${fileSizeUnits[unit]}"
}

/**
 * Dumps the analytics in the background, waits a second and then terminates the process.
 */
suspend fun exitGracefully(statisticsManager: StatisticsManager) {
    withContext(SupervisorJob() + Dispatchers.IO) {
        Logger.info { "Exiting" }
        launch {
            try {
                statisticsManager.forcedDumpJBAnalytics()
            } catch (@Suppress("TooGenericExceptionCaught") e: Throwable) {
                // A failed analytics dump must not prevent the exit.
            }
        }
        delay(1000L)
        exitProcess(0)
    }
}
