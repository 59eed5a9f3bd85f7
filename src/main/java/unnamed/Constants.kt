/*
 * Holds window sizing, padding and colour constants, plus strings unpacked from two packed tables
 * when the file initializes. unpackStrings walks each packed text, slicing length-prefixed chunks,
 * XOR-unmasking them and writing them into an array. The URL values and generateReportIssueUrl
 * then read entries by index, and the latter adds the build version and the current OS kernel
 * name. Kotlin initializes top-level properties in text order, so the tables must stay above every
 * value that reads them.
 */
@file:JvmName("ConstantsKt")

package unnamed

import androidx.compose.ui.graphics.Color
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.OS
import jewel.unit

/**
 * Constants used throughout the application.
 */

const val APP_WINDOW_WIDTH = 440
const val APP_WINDOW_HEIGHT = 700
const val APP_WINDOW_HEIGHT_SCREEN_RATIO = 0.8
const val APP_WINDOW_OFFSET = 5

/**
 * Packed strings: each entry is masked, and every entry after the first is preceded by a char holding its length.
 */
@Suppress("UNCHECKED_CAST")
private val stringTable: Array<String> = run {
    val table = arrayOfNulls<String>(13)
    val masks = intArrayOf(39, 92, 121, 53, 43, 111, 17)
    // Both calls fill one 13-slot table: the second starts at the index the first returns, so its
    // entries follow straight after.
    val count = unpackStrings("", 35, 85, 0x11, masks, table, 0)
    unpackStrings("", 25, 44, 0x11, masks, table, count)
    table as Array<String>
}

/**
 * Strings used when building the OS arguments of [REPORT_ISSUE_URL].
 */
@Suppress("UNCHECKED_CAST")
private val osArgStrings: Array<String> = run {
    val table = arrayOfNulls<String>(2)
    // A separate two-slot table with its own key, single-char mask and masks; only its second slot
    // is read, in generateReportIssueUrl.
    unpackStrings("", 2, 63, 0x32, intArrayOf(108, 96, 98, 108, 43, 124, 50), table, 0)
    table as Array<String>
}

/**
 * Returns the index after the last slot written, so calls can be chained. On empty packed text it
 * fills every slot of into with the empty string and returns startIndex.
 */
private fun unpackStrings(
    packed: String,
    firstLength: Int,
    key: Int,
    singleCharMask: Int,
    masks: IntArray,
    into: Array<String?>,
    startIndex: Int
): Int {
    var count = startIndex
    var length = firstLength
    // Starts at -1; the increment at the loop top gives 0 for the first chunk and later steps past
    // each length char.
    var offset = -1
    do {
        offset++
        if (packed.isEmpty()) { into.fill(""); return startIndex }
        into[count++] = packed.substring(offset, offset + length).toXorChars(singleCharMask).decodeString(key, masks)
        offset += length
        // The next length is read only while text remains, and the loop condition then ends the
        // walk.
        if (offset < packed.length) length = packed[offset].code
    } while (offset < packed.length)
    return count
}

private fun String.toXorChars(singleCharMask: Int): CharArray {
    val chars = toCharArray()
    // A one-char chunk is XORed with singleCharMask before decodeString runs.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor singleCharMask).toChar()
    }
    return chars
}

private fun CharArray.decodeString(key: Int, masks: IntArray): String {
    for (index in indices) {
        // Worked example with key 85: index 8 uses masks[8 % 7] = masks[1] = 92, and 85 xor 92 =
        // 9, so that char is XORed with 9.
        this[index] = (this[index].code xor (key xor masks[index % 7])).toChar()
    }
    return String(this).intern()
}

/**
 * These values pick entries by fixed index, so changing the order of the packed entries changes
 * which value each one gets.
 */
@JvmField
val SPACE_REGISTER_URL: String = stringTable[1]
@JvmField
val SHORTCUTS_URL: String = stringTable[0]
@JvmField
val BLOG_URL: String = stringTable[6]
@JvmField
val FAQ_URL: String = stringTable[4]
@JvmField
val JBA_REGISTER_URL: String = stringTable[5]
@JvmField
val HOMEPAGE_URL: String = stringTable[11]

/**
 * Computed once when the file initializes, after both string tables.
 */
val REPORT_ISSUE_URL: String = generateReportIssueUrl()

private fun generateReportIssueUrl(): String {
    // Three fixed entries; any entry equal to OS.kernelName is dropped in the next step.
    val oses = listOf(stringTable[9], stringTable[2], stringTable[10])
    val kernelName = OS.kernelName
    // Every OS except the current one is passed as an argument
    val removeOsesArg = oses.filter { it != kernelName }.joinToString(separator = stringTable[8]) { osArgStrings[1] + it }
    // The result joins, in order: a fixed prefix, the build version, a fixed entry, the joined OS
    // arguments, another fixed entry and the kernel name.
    return stringTable[3] + Build.version + stringTable[7] + removeOsesArg + stringTable[12] + kernelName
}

// Sizes
/**
 * The default horizontal padding of the application UI window
 */
val APP_HORIZONTAL_PADDING = 3.unit
/**
 * The default vertical padding of the application UI window
 */
val APP_VERTICAL_PADDING = 2.unit

/*
 * Default UI colors used for themes
 */
val HEADER_BACKGROUND = Color(4279374612)

/**
 * Background color of a hovered UI element.
 */
val HOVER_BACKGROUND = FeatureColor(
    light = Color(4293654271),
    dark = Color(4281217848)
)

/**
 * Background color of a hovered menu item.
 */
val MENU_HOVER_BACKGROUND = FeatureColor(HOVER_BACKGROUND.light, Color(4282270535))

/**
 * Color of the secondary text on the screen
 */
val SECONDARY_TEXT_COLOR = FeatureColor(Color(4286611584), Color(4288190617))

/**
 * Color of the warning text on the screen
 */
val WARNING_TEXT_COLOR = FeatureColor(Color(4291595008), Color(4293763584))

/**
 * Color of a hovered link
 */
val LINK_HOVER_COLOR = FeatureColor(Color(4279395532), Color(4286364407))

/**
 * Color of the dividers on the screen
 */
val DIVIDER_COLOR = FeatureColor(Color(4293257709), Color(4284177758))

/**
 * Color of the borders shaping boxes in the window
 */
val BORDER_COLOR = FeatureColor(Color(4290302437), Color(4284177758))

/**
 * Color of the dialog background
 */
val DIALOG_BACKGROUND = FeatureColor(Color.White, Color(4281743936))

/**
 * Colors of a callout
 */
val CALLOUT_BACKGROUND = FeatureColor(Color(4279243540), Color(4281743936))
val CALLOUT_TEXT_COLOR = FeatureColor(Color(4288190617))

/**
 * Colors of the "new" indicator
 */
val NEW_INDICATOR_CONTENT_COLOR = FeatureColor(Color.White)
val NEW_INDICATOR_BACKGROUND = FeatureColor(Color(4293539466))

/**
 * As for HOVER_BACKGROUND, the first colour is the light variant and the second is the dark one.
 */
val INPUT_PLACEHOLDER_COLOR = FeatureColor(Color(4290361785), Color(4284835174))
