/*
 * Formats a byte count as a readable size by dividing by 1024 until the value drops below 1024 or
 * the units run out.
 */
package com.jetbrains.toolbox

import java.util.Locale
import kotlin.math.abs

private val fileSizeUnits = arrayOf("B", "KB", "MB", "GB", "TB", "PB", "EB")

/**
 * [bytes] in the largest unit (of 1024) that keeps the number at least 1, with [decimals] decimals,
 * e.g. `1.5 GB`. Plain bytes are shown without decimals.
 */
fun humanFileSize(bytes: Long, decimals: Int = 0): String {
    // Taking abs of the Double rather than the Long keeps Long.MIN_VALUE from staying negative;
    // the sign is added back below.
    var value = abs(bytes.toDouble())
    var unit = 0
    // Caps at EB; e.g. 1536 divides once to 1.5 in KB, printed "1.5 KB" with decimals 1 and "2 KB"
    // with decimals 0.
    while (value >= 1024 && unit < fileSizeUnits.lastIndex) {
        value /= 1024
        unit++
    }
    val sign = if (bytes < 0) "-" else ""
    // Locale.ROOT keeps '.' as the decimal separator whatever the default locale is.
    val number = if (unit == 0) value.toLong().toString() else String.format(Locale.ROOT, "%.${decimals}f", value)
    return "$sign$number ${fileSizeUnits[unit]}"
}
